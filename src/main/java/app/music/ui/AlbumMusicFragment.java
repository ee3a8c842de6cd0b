/*
 * Shows one music set on a screen with a collapsing app bar over a cover image, and puts the set's
 * song list in a child MusicSetFragment2. onViewCreated resolves the set, wires the toolbar, app
 * bar and location view, then calls refreshUi. refreshUi sets the title, decides whether the large
 * header is used, starts loadData through onMusicListChanged and replaces the child fragment.
 * onDataLoaded refreshes the cover, the titles and whether the layout may scroll. Rename events
 * update the shared musicSet in place, and the float button and location view reach the child from
 * a posted runnable.
 */
package app.music.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import base.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.MaskImageView2;
import com.prisario.music.view.index.RecyclerLocationView;

import data.MusicDataManager;

import app.event.MusicSetChangedEvent;

import free.mediaplayer.mp3.audio.music.R;

import image.ImageLoader;

import app.widget.CoordinatorHelper;

import listener.AppBarOffsetListener;

import dialog.DialogHelper;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.theme.GradientColorTheme;

import util.ClickGuard;
import util.DeviceUtil;
import util.StatusBarUtil;

import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.ThemeUtil;

public class AlbumMusicFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    /**
     * The set this screen shows, assigned in onViewCreated before anything else reads it; onEvent
     * renames this same instance, and refreshUi passes it to the child fragment.
     */
    private MusicSet musicSet;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView2 coverImage;
    private AppBarLayout appBarLayout;

    private RecyclerLocationView locationView;
    private CustomFloatingActionButton2 floatButton;

    /**
     * Stores the set under KEY_MUSIC_SET, the key getMusicSetArgument reads back; a null set is
     * accepted and leads to the all-music fallback there.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the set from the arguments; if there are no arguments or nothing under the key, it
     * falls back to BackupTextFormatter.getAllMusicSet, so a fragment made without newInstance
     * still has a set.
     */
    private MusicSet getMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet musicSet = null;
        if (null != bundle)
            musicSet = bundle.getParcelable("KEY_MUSIC_SET");
        if (null == musicSet)
            musicSet = BackupTextFormatter.getAllMusicSet(activity);
        return musicSet;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    /**
     * Returns true for every item, so a click is never passed on to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_more) {
            // The toolbar's own view for the overflow item anchors the child's popup; nothing
            // happens if that view is missing or the child is not a MusicSetFragment2.
            View view = toolbar.findViewById(id);
            if (null != view) {
                BaseFragment fragment = getChildFragment();
                if (fragment instanceof MusicSetFragment2) {
                    ((MusicSetFragment2) fragment).showMenu(view);
                }
            }
        } else if (id == R.id.main_search) {
            // ClickGuard drops rapid repeat taps so search is not opened twice.
            if (ClickGuard.isClickAllowed()) {
                ActivitySearch.start(activity);
            }
        }
        return true;
    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
        if (data instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent m = (MusicSetChangedEvent) data;
            MusicSet oldSet = m.getOldSet();
            MusicSet newSet = m.getNewSet();
            // Matching either the old or the new set covers both sides of the rename; only the
            // name is copied onto musicSet, and both titles are then refreshed.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(BackupTextFormatter.getDisplayName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    protected Object loadData(Object result) {
        // The result is musicSet itself, so onDataLoaded reads the same field rather than a copy.
        MusicDataManager.getInstance().loadMusicSetInfo(musicSet);
        return musicSet;
    }

    private void refreshUi(){
        toolbar.setTitle(BackupTextFormatter.getDisplayName(musicSet));
        // Must run before the cover work, because it also turns the collapsing title on or off.
        boolean titleEnabled = updateTitleEnabled();
        if (titleEnabled) {
            updateCollapsingHeight();
            ThemeManager manager = ThemeManager.getInstance();
            SkinAttributes attributes = manager.getCurrentSkin();
            // Image-background skins get a translucent dark backing (alpha 0x33 of 0xFF, about 20%
            // black) behind the cover; other skins get none.
            if (attributes.isImageBackground()) {
                coverImage.setBackgroundColor(0x33000000);
            } else {
                coverImage.setBackgroundColor(Color.TRANSPARENT);
            }
            ImageLoader.loadMusicSetCover(coverImage, musicSet, R.drawable.default_cover);
        }
        // Starts the data reload through loadData, which ends in onDataLoaded.
        onMusicListChanged();
        // getChildFragmentManager throws when the fragment has no host, so the child transaction
        // runs only while attached.
        if (null!=getHost()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicSetFragment2.newInstance(musicSet), MusicSetFragment2.class.getSimpleName())
                    .commit();
            // commit is asynchronous, so the child is found later in a posted runnable rather than
            // at once.
            bindLocationViews(floatButton,locationView);
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The set must be resolved first, because refreshUi and every later callback read it.
        musicSet = getMusicSetArgument();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_fragment_album_music);
        toolbar.setOnMenuItemClickListener(this);
        ThemeUtil.setupToolbar(toolbar);
        GradientColorTheme theme = new GradientColorTheme();
        ThemeUtil.applyToolbarTheme(toolbar, theme);


        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        // Transparent scrims keep a coloured overlay off the cover and the status bar while the
        // header collapses.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        coverImage = view.findViewById(R.id.musicset_album);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(coverImage));
        floatButton = view.findViewById(R.id.main_float_button);
        locationView = view.findViewById(R.id.recyclerview_location);
        // Kept hidden until a child fragment binds it in bindLocationViews.
        locationView.setAllowShown(false);
        locationView.setOnClickListener(v -> {
            locationView.onClick(locationView);
            // Collapses the app bar at once, with no animation, after the location view handles
            // the click.
            appBarLayout.setExpanded(false, false);
        });
        refreshUi();
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // The cover is loaded only when the large header is in use, the same rule refreshUi
        // follows.
        if (collapsingToolbar.isTitleEnabled())
            ImageLoader.loadMusicSetCover(coverImage, musicSet, R.drawable.default_cover);
        toolbar.setTitle(BackupTextFormatter.getDisplayName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // A set with no songs turns off coordinator scrolling; for example, a count of 0 keeps the
        // header from scrolling at all.
        final boolean showLocation = musicSet.getMusicCount() > 0;
        CoordinatorHelper.setScrollEnabled(coordinatorLayout, showLocation);
    }

    // Hands the float button and location view to the child fragment once it is attached.
    @Override
    public void bindLocationViews(LocationState stateListener, RecyclerLocationView locationView) {
        // The arguments are not read; the runnable uses the fields. Nothing is posted when
        // rootView is null.
        if (null != rootView)
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable runs later and the fragment may have lost
                    // its host by then. Without a child, the float button is unbound and the
                    // location view is hidden.
                    if (null != getHost()) {
                        BaseFragment fragment = getChildFragment();
                        if (null != fragment) {
                            fragment.bindLocationViews(floatButton, AlbumMusicFragment.this.locationView);
                        } else {
                            floatButton.bind(null, null);
                            AlbumMusicFragment.this.locationView.setAllowShown(false);
                        }
                    }
                }
            });
    }

    @Override
    public void onMusicListChanged() {
        loadData();
    }

    public BaseFragment getChildFragment() {
        // Returns null when the container holds no fragment yet.
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    /**
     * Sets the header to 60% of the screen height; for example, a screen 2000 px tall gives a 1200
     * px header.
     */
    private void updateCollapsingHeight() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        int screenHeight = DeviceUtil.getScreenHeight(activity);
        params.height = (int) (screenHeight * 0.6f);
        collapsingToolbar.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen height can change with the configuration, so the header height is worked out
        // again.
        boolean titleEnabled = updateTitleEnabled();
        if (titleEnabled) {
            updateCollapsingHeight();
        }
    }

    private boolean updateTitleEnabled(){
        // Only sets with id -5, -4 or -8 use the large titled header; all other ids turn the
        // collapsing title off.
        boolean titleEnabled = musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
        collapsingToolbar.setTitleEnabled(titleEnabled);
        return titleEnabled;
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed before the view is torn down.
        DialogHelper.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object object, View view) {
        // On light themes the title background gets the same translucent dark colour, and
        // returning true stops the base handling; all other cases go to the base class.
        if ("titleBackgroundColor".equals(object) && skinAttributes.isLightTheme()) {
            view.setBackgroundColor(0x33000000);
            return true;
        }
        return super.applySkin(skinAttributes, object, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes attr) {
        super.onThemeChanged(attr);
        // Only under ActivityShortcutLauncher does the status bar follow the theme's lightness;
        // elsewhere light status bar mode is always off.
        if (activity instanceof ActivityShortcutLauncher){
            StatusBarUtil.setLightStatusBar(activity, attr.isLightTheme());
        }else {
            StatusBarUtil.setLightStatusBar(activity, false);
        }

    }
}
