/*
 * Hosts an embedded web image search for a keyword passed in the launch intent. A long-press on an
 * image opens a download dialog, and cropBitmap saves a bitmap and hands it to a square crop
 * screen. initData reads the keyword before initView uses it to build the search page, so that
 * order is needed. The web view's back stack controls both the visibility of the toolbar back item
 * and what the system back key does. The web view is also paused, resumed and released along with
 * the activity.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import app.artwork.AlbumArtHelper;

import com.prisario.crop.CropRequest;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import db.TaskExecutor;

import util.CornerUtils;

import app.dialog.ArtworkDownloadDialog;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ImageSaver;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import java.io.File;

import util.ClickGuard;
import util.DensityUtils;
import util.DeviceUtil;
import util.DrawableUtils;
import util.FileNames;
import util.StatusBarUtil;

import webclick.WebLongClickHandler;

public class ActivityArtworkSearch extends BaseActivity {
    private String keyword;
    private SimpleWebView webView;
    private View toastView;
    private View tipView;
    private MenuItem backMenuItem;
    /**
     * A single Runnable instance, so showToast can cancel a pending hide before it posts a new
     * one.
     */
    private final Runnable hideToastTask = () -> toastView.setVisibility(View.GONE);

    /**
     * Acts only while the tip is visible. It is called from the tip's own button and also whenever
     * a long-press opens the download dialog.
     */
    private void hideTipView() {
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * The keyword travels under the KEY_SEARCH_KEYWORD extra, which initData reads back. The
     * caller gets this activity's result under requestCode.
     */
    public static void start(Activity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra("KEY_SEARCH_KEYWORD", keyword);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected boolean isPlainItem(SkinAttributes attributes) {
        return true;
    }

    @Override
    protected boolean isHighlighted(SkinAttributes attributes) {
        return attributes.isDark();
    }

    /**
     * Writes the bitmap to a timestamped file in the cache folder on a background executor. Then,
     * on the UI thread, it starts a 1:1 crop of that file into the album-art cache file, capped at
     * the screen size on both sides. The crop uses request code 12, so its result returns to this
     * activity under that code.
     */
    public void cropBitmap(Bitmap bitmap) {
        TaskExecutor.getExecutor().execute(() -> {
            String tempFilePath = FileNames.getRootPath() + "cache/Artwork_" + System.currentTimeMillis();
            ImageSaver.save(bitmap, tempFilePath);
            runOnUiThread(() -> {
                int size = DeviceUtil.getScreenSize(this);
                CropRequest.Options options = new CropRequest.Options();
                options.setThemeColor(DeviceUtil.getThemeColor(ActivityArtworkSearch.this));
                CropRequest.of(Uri.fromFile(new File(tempFilePath)), Uri.fromFile(AlbumArtHelper.getCacheFile(false)))
                        .withAspectRatio(1.0F, 1.0F).withMaxResultSize(size, size)
                        .withOptions(options)
                        .start(ActivityArtworkSearch.this, 12);
            });
        });
    }

    /**
     * Each call restarts the timer, so the toast stays visible for 2000 ms after the latest call
     * rather than the first.
     */
    public void showToast() {
        toastView.setVisibility(View.VISIBLE);
        toastView.removeCallbacks(hideToastTask);
        toastView.postDelayed(hideToastTask, 2000);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.vector_artwork_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_activity_artwork_search);
        // Back navigates only when the web view has history. Returning false leaves the item
        // unconsumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_artwork_back && webView.canGoBack()) {
                webView.goBack();
            }
            return false;
        });
        // Kept in a field so the stack-change listener below can show it only while the page has
        // history to go back to.
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_artwork_back);
        int primaryColor = ThemeManager.getInstance().getTheme().getPrimaryColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(primaryColor));
        toastView = view.findViewById(R.id.artwork_toast);
        toastView.setVisibility(View.GONE);
        tipView = view.findViewById(R.id.album_tip_layout);
        view.findViewById(R.id.album_tip_button).setOnClickListener(v -> hideTipView());
        webView = view.findViewById(R.id.album_web_view);
        CornerUtils.setCornerRadius(webView, DensityUtils.dpToPx(this, 16.0F));
        webView.setOnStackChangedListener((canGoBack, canGoForward) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(canGoBack);
            }
        });
        // The keyword is URL-encoded before it goes into the query, so spaces or an & in it cannot
        // break the search URL.
        webView.loadUrl(String.format("https://www.google.com/search?&source=lnms&tbm=isch&q=%s", Uri.encode(keyword)));
        // A long-press on the page hands the pressed URL to longClickListener.
        webView.setOnWebLongClickListener(new WebLongClickHandler(webView.getWebView(), longClickListener));
    }

    /**
     * Drops presses that ClickGuard rejects, then hides the tip and opens a download dialog for
     * the pressed URL.
     */
    private final WebLongClickHandler.ClickListener longClickListener = url -> {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        hideTipView();
        ArtworkDownloadDialog.newInstance(url).show(getSupportFragmentManager(), null);
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // A missing extra returns true straight away without calling the superclass.
        keyword = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        if (keyword == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    /**
     * Back first walks the web history and leaves the screen only when there is nothing left to go
     * back to.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is assigned only in initView, so it can still be null here.
        if (webView != null) {
            webView.release();
        }
        super.onDestroy();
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
    public boolean applySkin(SkinAttributes attributes, Object key, View view) {
        // Each skin key matched here styles the view itself and returns true, and any other key
        // falls through to the superclass. The progress bar gets 20 dp side margins only when it
        // has layout params.
        if ("simpleWebProgressBar".equals(key)) {
            Drawable progress = DrawableUtils.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(progress);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                params.leftMargin = params.rightMargin = DensityUtils.dpToPx(this, 20.0F);
                view.setLayoutParams(params);
            }
            return true;
        } else if ("simpleWebView".equals(key) || "simpleWebViewContainer".equals(key) || "simpleWebErrorContainer".equals(key)) {
            // The web view, its container and its error container all get a transparent
            // background.
            view.setBackgroundColor(0);
            return true;
        } else if ("artworkToast".equals(key)) {
            view.setBackground(DrawableUtils.createRoundDrawable(1000.0F, 0xFFEE980D));
            return true;
        } else if ("artworkTipView".equals(key)) {
            view.setBackground(DrawableUtils.createRoundDrawable(DensityUtils.dpToPx(this, 12.0F), 0xFFEE980D));
            return true;
        } else if ("titleBackgroundColor".equals(key) && !attributes.isDark() && !attributes.isLight()) {
            return true;
        }
        return super.applySkin(attributes, key, view);
    }

    @Override
    protected int getStatusBarColor(SkinAttributes attributes) {
        return -1;
    }
}
