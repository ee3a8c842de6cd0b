/*
 * Shows the theme picker: a tabbed pager of theme groups that ThemeManager loads asynchronously,
 * plus a toolbar for editing the current theme. Tapping a theme opens ActivityThemeSelect with a
 * flat list built from the groups flagged isAll(). A null item starts an image pick (request 1),
 * which leads to a crop (request 2); the cropped picture becomes a new picture theme that is
 * applied and saved. ThemeEvent notifications reload the groups, and onThemeChanged keeps the
 * adapter's highlight and the edit item in step with the skin. Both the listeners and
 * onThemeChanged use the adapter and menu item without a null check, so initView must have run
 * first.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AppManager;

import adapter.ThemePagerAdapter;
import app.billing.UiHelper;
import free.mediaplayer.mp3.audio.music.R;
import app.audio.MusicUtil;
import app.theme.PictureColorTheme;
import app.event.ThemeEvent;
import app.theme.ThemeManager;

import theme.ThemeCatalog;
import theme.ThemeGroup;

import db.TaskExecutor;
import data.AsyncRunner;
import listener.ItemClickListener;
import skin.SkinAttributes;
import skin.SkinManager;

import app.artwork.AlbumArtHelper;
import image.ImageCache;

import util.ClickGuard;
import util.DeviceUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityTheme extends BaseActivity {

    private MenuItem editMenuItem;
    private ThemePagerAdapter themeAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void observeThemeEvents() {
        // Passes this activity, the same object onDestroy hands to cancelLoadThemes. Only a result
        // of type 1 carries a ThemeCatalog, whose groups replace the adapter's pages; any other
        // result type is ignored.
        ThemeManager.getInstance().loadThemes(this, 0, result -> {
            if (result.getType() == 1) {
                themeAdapter.setGroups(((ThemeCatalog) result.getData()).getGroups());
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A ThemeEvent means the stored themes changed, so the groups are reloaded from scratch;
        // other events go only to the base class.
        if (event instanceof ThemeEvent) {
            observeThemeEvents();
        }
    }

    /**
     * Returns the non-null themes of every group whose isAll() flag is set, in group order.
     */
    private List getThemeList() {
        // For example, groups A (isAll, holding t1, null, t2) and B (not isAll, holding t3) give
        // [t1, t2]. With no groups loaded yet the list is empty, so the listeners' indexOf returns
        // -1 and nothing opens.
        List result = new ArrayList();
        List groups = themeAdapter.getGroups();
        if (groups != null) {
            for (Object group : groups) {
                ThemeGroup tg = (ThemeGroup) group;
                if (tg.isAll()) {
                    List pictures = tg.getPictures();
                    for (Object picture : pictures) {
                        if (picture != null) {
                            result.add(picture);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_edit) {
                // Edit always targets the skin manager's current theme, cast to PictureColorTheme;
                // the item is visible only while onThemeChanged sees a type 2 theme.
                ActivityThemeEdit.start(this, (PictureColorTheme) SkinManager.getInstance().getCurrentTheme());
            }
            // Returning true marks every menu click as handled, including items other than edit.
            return true;
        });
        // Kept so onThemeChanged can toggle the edit item's visibility.
        this.editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        Menu toolbarMenu = toolbar.getMenu();
        toolbarMenu.findItem(R.id.menu_appwall).setVisible(UiHelper.enabled);

        this.tabLayout = findViewById(R.id.tab_layout);
        this.viewPager = findViewById(R.id.view_pager);
        this.themeAdapter = new ThemePagerAdapter(this);
        this.viewPager.setAdapter(this.themeAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Marks the current theme before any groups arrive; the click listener is attached next,
        // so taps on loaded items reach themeClickListener.
        this.themeAdapter.updateTheme((PictureColorTheme) SkinManager.getInstance().getCurrentTheme());
        this.themeAdapter.setThemeClickListener(this.themeClickListener);
        // Until this asynchronous load calls back, the adapter has no groups.
        observeThemeEvents();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * Applies a theme built from the cropped picture at the given path.
     */
    private void applyCustomTheme(String picturePath) {
        ThemeManager tm = ThemeManager.getInstance();
        // Building the theme happens here, but its resources load inside the runnable given to
        // AsyncRunner, and the theme is applied on the main thread only if that load succeeds.
        PictureColorTheme theme = tm.createPictureTheme(picturePath);
        AsyncRunner.execute(() -> {
            if (!theme.loadResources(AppManager.getInstance().getContext())) {
                // On failure a toast is shown, and the theme is neither applied nor saved.
                ToastUtil.show(getApplicationContext(), R.string.failed);
                return;
            }
            runOnUiThread(() -> {
                SkinManager.getInstance().applyTheme(theme);
                // The adapter's preview gets a copy made with copy(false), while the original
                // instance goes to the skin manager.
                themeAdapter.setPreviewTheme(theme.copy(false));
                // Saving works from the adapter's groups and is skipped while they are still null.
                if (themeAdapter.getGroups() != null) tm.saveFromGroups(themeAdapter.getGroups());
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the image pick started by themeClickListener; its result starts a
        // screen-sized crop that returns under request 2.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> {
                    int screenWidth = DeviceUtil.getScreenWidth(this);
                    int screenHeight = DeviceUtil.getScreenHeight(this);
                    // For example, on a 1080 x 2340 screen the crop uses a 1080:2340 aspect ratio,
                    // capped at 1080 x 2340, with the bitmap limited to 2340 px.
                    ImageCrop.Options cropOptions = new ImageCrop.Options();
                    cropOptions.setMaxBitmapSize(screenHeight);
                    // The crop is written to the album art helper's crop cache file, whose path
                    // then becomes the theme's picture path.
                    ImageCrop.of(data.getData(), Uri.fromFile(AlbumArtHelper.getCropCacheFile())).withAspectRatio(screenWidth, screenHeight).withMaxResultSize(screenWidth, screenHeight).withOptions(cropOptions).start(this, 2);
                });
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // A null output URI or path ends handling here without changing the theme.
            Uri cropOutputUri = ImageCrop.getOutput(data);
            String picturePath = cropOutputUri != null ? cropOutputUri.getPath() : null;
            if (picturePath != null) applyCustomTheme(picturePath);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the load started by observeThemeEvents, then clears the image cache before the
        // base teardown.
        ThemeManager.getInstance().cancelLoadThemes(this);
        ImageCache.clear();
        super.onDestroy();
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        // tabLayout is null until initView runs, so a full-screen change before then is ignored.
        if (this.tabLayout != null) {
            final TabLayout.Tab tab = this.tabLayout.getTabAt(this.viewPager.getCurrentItem());
            if (tab != null) {
                // The current tab is selected again only after the tab layout's next layout pass
                // for the new screen mode.
                ViewUtil.runAfterLayout(this.tabLayout, () -> tab.select());
            }
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes themeAttributes) {
        super.onThemeChanged(themeAttributes);
        themeAdapter.updateTheme((PictureColorTheme) themeAttributes);
        // Only type 2 themes expose the edit item.
        editMenuItem.setVisible(themeAttributes.getType() == 2);
    }

    private final ItemClickListener themeSelectListener = (item, view, position) -> {
        PictureColorTheme pictureTheme = (PictureColorTheme) item;
        List themeList = getThemeList();
        // Find the tapped item's index in the flat list of themes
        int realIndex = themeList.indexOf(pictureTheme);
        if (realIndex >= 0 && ClickGuard.canClick()) {
            ActivityThemeSelect.startThemeSelect(ActivityTheme.this, themeList, realIndex);
        }
    };

    private final ItemClickListener themeClickListener = (item, view, position) -> {
        PictureColorTheme pictureTheme = (PictureColorTheme) item;
        // A null item stands for the add-picture entry; it opens the image picker with request 1,
        // which onActivityResult handles.
        if (pictureTheme == null) {
            MusicUtil.pickImage(ActivityTheme.this, 1);
        } else {
            List themeList = getThemeList();
            int realIndex = themeList.indexOf(pictureTheme);
            // Themes not found among the isAll groups are ignored.
            if (realIndex >= 0) {
                ActivityThemeSelect.startThemeSelect(ActivityTheme.this, themeList, realIndex);
            }
        }
    };

    /**
     * Highlights the given theme, then asks ThemeManager to delete its picture. A non-null return
     * is the replacement theme: it is highlighted at once but applied only after its resources
     * load.
     */
    public void setCurrentTheme(PictureColorTheme currentTheme) {
        this.themeAdapter.setSelectedTheme(currentTheme);
        PictureColorTheme newTheme = ThemeManager.getInstance().deletePicture(currentTheme);
        if (newTheme != null) {
            this.themeAdapter.updateTheme(newTheme);
            // Loading runs on the executor, off the main thread; applying runs on the main thread.
            TaskExecutor.getInstance().execute(() -> {
                if (newTheme.loadResources(ActivityTheme.this)) {
                    runOnUiThread(() -> SkinManager.getInstance().applyTheme(newTheme));
                }
            });
        }
    }
}
