/*
 * Shows a looping pager of picture-color themes and lets the user preview one, then apply it or
 * download it first. startThemeSelect passes the list through ArgsStore under "KEY_THEME_LIST" and
 * the start index through the Intent. initView reads the list back, builds the pager and posts a
 * task that moves to the start index. Every page selection sets selectedTheme, which the button
 * state, the click handler and the download listener all read. A ViewFlipper shows child 0 (use),
 * 1 (in use) or 2 (download with progress). Download callbacks are matched to the selected theme
 * by URL, and paging is locked while a download runs.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.adapter.ThemePagerAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.MaskImageView2;
import com.prisario.music.view.NoScrollLoopViewPager;
import com.prisario.music.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AppManager;
import com.lb.library.ListUtil;

import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.DetailsDialog;

import app.download.ThemeDownloader;

import util.IntentUtil;

import java.util.List;

import task.Task;

import skin.SkinAttributes;
import skin.ThemeColors;
import app.theme.ThemeManager;

import image.ImageLoader;

import app.artwork.AlbumArtHelper;

import app.util.ArgsStore;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.adapter.ThemeListAdapter;

import app.download.DownloadListener;
import app.download.DownloadManager;

import app.theme.PictureColorTheme;

public class ActivityThemeSelect extends BaseActivity implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    private MaskImageView2 skinImage;
    private ViewFlipper viewFlipper;
    private TextView useThemeView, downloadTextView, usingNowView;
    private ProgressBar downloadProgressBar;
    private NoScrollLoopViewPager viewPager;
    private ThemePagerAdapter pagerAdapter;
    private ThemeListAdapter themeListAdapter;
    private PictureColorTheme selectedTheme;

    /**
     * Only the index travels in the Intent; the list is stored in the static ArgsStore, and
     * initView reads it back under the same key.
     */
    public static void startThemeSelect(Activity activity, List<PictureColorTheme> data, int selectIndex) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        ArgsStore.put("KEY_THEME_LIST", data);
        intent.putExtra("KEY_SELECT_INDEX", selectIndex);
        activity.startActivity(intent);
    }

    /**
     * Gives the button a round drawable with a 24dp radius, built from the skin's theme color and
     * 0x1affffff, and a text color list built from white and the skin's accent color.
     */
    private void applyThemeToView(SkinAttributes skinAttributes, TextView textView) {
        int radius = DensityUtils.dp2px(this, 24f);
        ViewUtil.setBackground(textView, DrawableUtils.createRoundDrawable(skinAttributes.getThemeColor(), 0x1affffff, radius));
        textView.setTextColor(ColorStateUtil.createColorStateList(Color.WHITE, skinAttributes.getAccentColor()));
    }

    /**
     * Picks the flipper child. It shows 1 when the theme is the current non-dynamic skin. It shows
     * 0 when the theme's source type is not 2, or is 2 with ThemeDownloader state 3. In every
     * other case it shows 2, with the button reset to the download text and the progress set to 0.
     */
    private void updateDownloadState(PictureColorTheme theme) {
        SkinAttributes skinAttributes = ThemeManager.getInstance().getCurrentSkin();
        // A dynamic current skin is never shown as in use, so a matching static theme can still be
        // applied.
        if (!skinAttributes.isDynamic() && StringUtil.equals(theme, skinAttributes)) {
            viewFlipper.setDisplayedChild(1);
            applyThemeToView(theme, usingNowView);
            return;
        }
        if (theme.getSourceType() == 2) {
            if (ThemeDownloader.getState(theme.getDownloadUrl()) == 3) {
                viewFlipper.setDisplayedChild(0);
                applyThemeToView(theme, useThemeView);
            } else {
                downloadTextView.setText(R.string.download);
                applyThemeToView(theme, downloadTextView);
                // The progress bar is shared by all pages, so it is cleared here to keep another
                // theme's percentage from showing.
                downloadProgressBar.setProgress(0);
                viewFlipper.setDisplayedChild(2);
            }
        } else {
            viewFlipper.setDisplayedChild(0);
            applyThemeToView(theme, useThemeView);
        }
    }

    @Override
    public void onPageSelected(int position, boolean img) {
        List<PictureColorTheme> data = themeListAdapter.getThemes();
        if (ListUtil.isOutOfRange(data, position)) {
            return;
        }
        selectedTheme = data.get(position);
        updateDownloadState(selectedTheme);
        // The image source may be a Drawable, an Integer resource id, or some other value that is
        // passed as a string to ImageLoader. The loader also gets the default picture chosen by
        // whether the current skin is dark.
        Object object = selectedTheme.getImageSource(2);
        if (object instanceof Drawable) {
            AlbumArtHelper.loadDrawable(skinImage, (Drawable) object);
        } else if (object instanceof Integer) {
            AlbumArtHelper.loadResource(skinImage, (Integer) object);
        } else {
            ImageLoader.loadImage(skinImage, object.toString(), ThemeManager.defaultPicRes(ThemeManager.getInstance().getCurrentSkin().isDark()));
        }
        onThemeChanged(selectedTheme);
    }

    @Override
    protected void initView(final View rootView, Bundle savedInstanceState) {
        // The screen finishes at once when no list was stored or the list is empty.
        final List<PictureColorTheme> list = (List<PictureColorTheme>) ArgsStore.get("KEY_THEME_LIST", true);
        if (list == null || list.isEmpty()) {
            finish();
            return;
        }
        SkinAttributes skinAttributes = ThemeManager.getInstance().getCurrentSkin();
        // The entry equal to the current skin takes that skin's theme color, so its preview
        // matches the color now in use.
        for (PictureColorTheme theme : list) {
            if (skinAttributes != null && skinAttributes.equals(theme)) {
                theme.setThemeColor(skinAttributes.getThemeColor());
            }
        }
        // The modulo keeps the index inside the list. For example, index 7 with 5 themes selects
        // item 2.
        final int index = IntentUtil.getExtras(getIntent()).getInt("KEY_SELECT_INDEX", 0) % list.size();
        selectedTheme = list.get(index);
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.theme);

        viewFlipper = findViewById(R.id.view_flipper);
        useThemeView = findViewById(R.id.use_theme);
        useThemeView.setOnClickListener(this);
        downloadTextView = findViewById(R.id.download_text_view);
        downloadTextView.setOnClickListener(this);
        downloadProgressBar = findViewById(R.id.download_progress_bar);
        downloadProgressBar.setMax(100);
        usingNowView = findViewById(R.id.using_now);
        skinImage = findViewById(R.id.skin_image);
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.setScrollODirectionRatio(0.5f);
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new ThemePagerAdapter(this);
        viewPager.setPageTransformer(false, pagerAdapter, 0);

        // The task uses themeListAdapter, which is assigned only below, so this code depends on
        // postTask running it after initView returns.
        postTask(new Task.NamedRunnable("updateSelectedIndex") {
            @Override
            public void run() {
                viewPager.setCurrentItem(index, false);
                // onPageSelected is called directly so the button and preview match the start
                // theme, whether or not the pager reports the jump.
                onPageSelected(index, false);
                themeListAdapter.setPageTransformer(pagerAdapter);
            }
        }, true);

        themeListAdapter = new ThemeListAdapter(this);
        themeListAdapter.setThemes(list);
        viewPager.setAdapter(themeListAdapter);
        viewPager.addOnPageChangeListener(this);
        ((ThemeViewPagerContainer) findViewById(R.id.viewpager_parent)).setTouchProxyView(viewPager);
        DownloadManager.addListener(downloadListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    @Override
    public void finish() {
        super.finish();
        ArgsStore.get("KEY_THEME_LIST", true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.use_theme) {
            if (selectedTheme != null) {
                SkinAttributes skinAttributes = ThemeManager.getInstance().getCurrentSkin();
                if (skinAttributes.isDynamic() || !StringUtil.equals(selectedTheme, skinAttributes)) {
                    // The theme is copied to a final local so a page change during loading cannot
                    // change which theme gets applied.
                    final PictureColorTheme finalSelectTheme = selectedTheme;
                    TaskExecutor.getInstance().execute(() -> {
                        if (!finalSelectTheme.loadResources(AppManager.getInstance().getApplication())) {
                            ToastUtil.show(this, R.string.failed);
                        } else {
                            runOnUiThread(() -> {
                                if (ThemeColors.needsRefresh(themeListAdapter.getThemes())) {
                                    themeListAdapter.refresh();
                                }
                                ThemeManager.getInstance().applySkin(finalSelectTheme);
                                finish();
                            });
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.download_text_view) {
            if (selectedTheme != null && selectedTheme.getSourceType() == 2) {
                downloadTextView.setBackground(null);
                // The progress bar is tinted with the theme's color before the download starts,
                // and the button's round background is removed.
                downloadProgressBar.setProgressTintList(ColorStateList.valueOf(selectedTheme.getThemeColor()));
                ThemeDownloader.download(selectedTheme.getDownloadUrl(), null);
            }
        }
    }

    /**
     * Every callback first checks that the name equals the selected theme's download URL, so
     * downloads of other themes do not touch the shared button views.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String name, long downloadSize, long totalSize) {
            if (selectedTheme != null && StringUtil.equals(selectedTheme.getDownloadUrl(), name)) {
                viewFlipper.setDisplayedChild(2);
                // For example, 3,000,000 of 4,000,000 bytes gives 0.75 × 100 = 75 percent.
                int percent = (int) (downloadSize * 1.0f / totalSize * 100);
                downloadTextView.setText(percent + "%");
                downloadProgressBar.setProgress(percent);
            }
        }

        @Override
        public void onDownloadStart(String name) {
            if (selectedTheme != null && StringUtil.equals(selectedTheme.getDownloadUrl(), name)) {
                viewFlipper.setDisplayedChild(2);
                // Paging is locked so selectedTheme cannot change mid-download. onDownloadFinish
                // unlocks it.
                viewPager.setNoScroll(true);
                downloadTextView.setText("0%");
                downloadProgressBar.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinish(String name, int status) {
            if (selectedTheme != null && StringUtil.equals(selectedTheme.getDownloadUrl(), name)) {
                viewPager.setNoScroll(false);
                // 0 = succeeded, 1 = failed; any other status shows a dialog
                if (status == 0 || status == 1) {
                    ToastUtil.show(ActivityThemeSelect.this, status == 0 ? R.string.download_succeed : R.string.download_failed);
                    // Re-evaluating the state moves the flipper to the use child if the downloader
                    // now reports state 3, or back to the download button otherwise.
                    updateDownloadState(selectedTheme);
                } else {
                    DetailsDialog.show(ActivityThemeSelect.this);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.removeListener(downloadListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        List<PictureColorTheme> data = themeListAdapter.getThemes();
        if (data != null) {
            ArgsStore.put("KEY_THEME_LIST", data);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("applyButton".equals(tag)) {
            applyThemeToView(skinAttributes, (TextView) view);
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        if (selectedTheme != null) {
            skinImage.setMaskColor(skinAttributes.isDarkTheme() ? 0x1affffff : 0x33000000);
            super.onThemeChanged(selectedTheme);
        }
    }
}
