/*
 * Shows a web search for the track's lyrics so the user can copy lyric text from any page and save
 * it as the track's lyric file. initData reads the track, display name and result flag from the
 * launching intent, and initView builds the toolbar, starts the clipboard watcher and loads the
 * search page. Each copy reaches onTextCopied, which opens a save dialog. searchLyric writes the
 * text on a background thread, then applies it and closes the screen on the UI thread. The watcher
 * and the web view are stopped in onDestroy.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import app.audio.MusicUtil;

import clipboard.ClipboardWatcher;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import util.CornerUtils;

import db.TaskExecutor;

import app.dialog.LyricSaveDialog;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.UiHelper;

import lyric.LrcUtils;
import lyric.LyricLoader;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.dialog.builder.ThemeUtil;

import util.ActivityLauncher;
import util.ClickGuard;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import webview.OnStackChangedListener;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardWatcher.ClipListener {

    private SimpleWebView webView;
    private ClipboardWatcher webViewHelper;
    private View lrcTipLayout;
    /**
     * Read from the "KEY_MUSIC" extra in initData; searchLyric uses it to build the lyric path and
     * apply the saved lyric.
     */
    Music music;
    private String musicName;
    private MenuItem backMenuItem;
    /**
     * Read from the "KEY_RESULT" extra, which start never sets, so it is false unless a caller
     * adds that extra itself.
     */
    boolean needResult;

    /**
     * Unsupported tracks get a toast and no screen. Otherwise the track and the name to search for
     * travel as intent extras that initData reads back.
     */
    public static void start(Context context, Music music, String musicName) {
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.showToast(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", musicName);
        ActivityLauncher.start(context, intent);
    }

    @Override
    protected boolean isPlainItem(SkinAttributes skinAttributes) {
        return true;
    }

    @Override
    protected boolean isHighlighted(SkinAttributes skinAttributes) {
        return skinAttributes.isDark();
    }

    public void searchLyric(String content) {
        // Saving touches storage, so it runs on the task executor rather than the UI thread.
        TaskExecutor.getExecutor().execute(() -> {
            // The lyric file name comes from the track title, not the name used for the search
            // query.
            String lrcPath = LrcUtils.getLrcPath(music, music.getTitle());
            boolean success = LrcUtils.saveLrc(content, lrcPath);
            // Applying the lyric, setting the result and finishing all touch the activity, so they
            // are posted back to the UI thread.
            runOnUiThread(() -> {
                if (success) {
                    LyricLoader.applyLyric(music, lrcPath);
                    if (needResult) {
                        setResult(RESULT_OK, new Intent());
                    }
                    finish();
                } else {
                    ToastUtil.showToast(ActivityLrcNetSearch.this, R.string.save_lyric_failed);
                }
            });
        });
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        // 设置顶部工具栏
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ThemeUtil.setupToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_lyric_back) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                // Returning false leaves the click unconsumed; the only handled item just steps
                // the page history back when there is one.
                return false;
            }
        });
        // Kept in a field so the web view's stack listener can show the item only while the page
        // history can go back.
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        int menuColor = ThemeManager.getInstance().getTheme().getIconColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(menuColor));
        webViewHelper = new ClipboardWatcher(this);
        webViewHelper.setListener(this);
        // Clipboard listening starts here and is stopped in onDestroy; each copied text arrives
        // through onTextCopied.
        webViewHelper.startListening();
        // 设置网页
        webView = rootView.findViewById(R.id.lrc_web_view);
        // 16dp becomes pixels for the current screen density, so the rounded corners look the same
        // size on every device.
        int radius = DensityUtils.dpToPx(this, 16f);
        CornerUtils.setCornerRadius(webView, radius);
        webView.setOnStackChangedListener(new OnStackChangedListener() {
            @Override
            public void onStackChanged(boolean canGoBack, boolean canGoForward) {
                if (backMenuItem != null) {
                    backMenuItem.setVisible(canGoBack);
                }
            }
        });
        String searchContent = UiHelper.lrcFileName(musicName, music.getArtist());
        // The query is the word "lyrics" followed by the URI-encoded text built from the display
        // name and the track's artist.
        webView.loadUrl("https://www.google.com/search?q=lyrics " + Uri.encode(searchContent));
        lrcTipLayout = rootView.findViewById(R.id.lrc_tip_layout);
        // The OK button only hides the tip panel; it does not save anything or change the web
        // page.
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> lrcTipLayout.setVisibility(View.GONE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no exit transition, whether it
        // closes after a save, from the toolbar or from Back.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // Each extra may be missing. A missing name falls back below, a missing track stays null,
        // and a missing result flag stays false.
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
            needResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        // An empty or missing name falls back to the track title, or to "unknown" when there is no
        // track, so the search query is never built from null.
        if (TextUtils.isEmpty(musicName)) {
            if (music != null) {
                musicName = music.getTitle();
            } else {
                musicName = "unknown";
            }
        }
        return super.initData(bundle);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. The screen closes only once the web view has no page
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null-checked because initView may not have run before destruction.
        if (webViewHelper != null) {
            webViewHelper.stopListening();
        }
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        // Each tag that this method handles returns true, so the base skin logic does not restyle
        // that view.
        if ("simpleWebProgressBar".equals(tag)) {
            ProgressBar webProgressBar = (ProgressBar) view;
            // The web progress bar gets a fixed faint track and orange fill, and 20dp side margins
            // when it has margin layout params.
            Drawable drawable = DrawableUtils.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            webProgressBar.setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) webProgressBar.getLayoutParams();
            if (linearParams != null) {
                int margin = DensityUtils.dpToPx(this, 20f);
                linearParams.leftMargin = linearParams.rightMargin = margin;
                webProgressBar.setLayoutParams(linearParams);
            }
            return true;
        }
        // The web view, its container and its error container are made transparent so the screen
        // background shows through.
        if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        if ("lyricTipView".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtils.roundRect(DensityUtils.dpToPx(this, 12f), 0xFFEE980D));
            return true;
        }
        if ("titleBackgroundColor".equals(tag)) {
            // With a light skin that is not an image background, the title background is left
            // untouched. Any other skin falls through to the base handling.
            if (!attributes.isDark() && !attributes.isImageBackground()) {
                return true;
            }
        }
        return super.applySkin(attributes, tag, view);
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        // The status bar is white whatever the skin.
        return Color.WHITE;
    }

    @Override
    public void onTextCopied(String content) {
        // ClickGuard throttles repeated copies, so a burst of clipboard changes opens at most one
        // save dialog per allowed interval.
        if (ClickGuard.canClick()) {
            LyricSaveDialog.newInstance(content).show(getSupportFragmentManager(), null);
        }
    }
}
