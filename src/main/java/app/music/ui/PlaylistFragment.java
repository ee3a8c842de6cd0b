/*
 * Playlist detail screen with a collapsing header showing the set's name and cover above a child
 * MusicSetFragment2 that lists its songs. The MusicSet comes from the arguments, or from the
 * all-music set when none is given. bindMusicSet fills the header, starts loadData and installs
 * the child; after loading, onDataLoaded updates the titles, header scrolling and the add menu.
 * Rename and delete events for the same set update the titles or close the activity, and
 * location-bar callbacks are forwarded to the child fragment.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.index.RecyclerLocationView;

import base.BaseFragment;
import data.MusicDataManager;
import dialog.DialogHelper;
import app.dialog.builder.BackupTextFormatter;
import app.event.MusicSetDeletedEvent;
import app.event.MusicSetChangedEvent;
import app.image.DefaultCovers;
import image.ImageLoader;
import util.ClickGuard;
import app.widget.CoordinatorHelper;

import free.mediaplayer.mp3.audio.music.R;

/**
 * 播放列表详情 Fragment，展示名称、封面以及子 Fragment 中的歌曲列表。
 * 标题栏会根据滚动位置渐变显示。
 */
public class PlaylistFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ImageView albumImage;
    private TextView titleView;
    private TextView toolbarTitle;
    private AppBarLayout appBarLayout;
    private MusicSet musicSet;
    /**
     * Add item, shown only when the set id is at least 1 and the set has songs.
     */
    private MenuItem addMenuItem;

    /**
     * Location bar owned here and passed to the child fragment on each location change.
     */
    private RecyclerLocationView locationView;

    public static PlaylistFragment newInstance(MusicSet musicSet) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_MUSIC_SET", musicSet);
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private MusicSet getMusicSetArgument() {
        Bundle arguments = getArguments();
        MusicSet musicSet = arguments != null ? (MusicSet) arguments.getParcelable("KEY_MUSIC_SET") : null;
        // Falls back to the all-music set when there are no arguments or no stored set.
        return musicSet == null ? BackupTextFormatter.getAllMusicSet(activity) : musicSet;
    }

    private void bindMusicSet() {
        titleView.setText(BackupTextFormatter.getDisplayName(this.musicSet));
        this.toolbarTitle.setText(BackupTextFormatter.getDisplayName(this.musicSet));
        // The default cover is chosen by the set id.
        ImageLoader.loadMusicSetArtwork(this.albumImage, this.musicSet, DefaultCovers.getDefaultCover(this.musicSet.getId()));
        updateAddMenu();
        refreshContent();
        // The child is only added while this fragment has a host. It replaces whatever is in the
        // container, and the location state is then sent on to it.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicSetFragment2.newInstance(this.musicSet), MusicSetFragment2.class.getSimpleName()).commit();
            onLocationChanged(null, locationView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_music;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent playlistChangedEvent = (MusicSetChangedEvent) event;
            MusicSet oldMusicSet = playlistChangedEvent.getOldSet();
            MusicSet newMusicSet = playlistChangedEvent.getNewSet();
            // Matches on either the old or the new set, so the rename is applied whichever side
            // equals the shown set; only the name is copied over.
            if (oldMusicSet.equals(this.musicSet) || newMusicSet.equals(this.musicSet)) {
                this.musicSet.setName(newMusicSet.getName());
                this.titleView.setText(BackupTextFormatter.getDisplayName(this.musicSet));
                this.toolbarTitle.setText(BackupTextFormatter.getDisplayName(this.musicSet));
            }
        } else if (event instanceof MusicSetDeletedEvent && ((MusicSetDeletedEvent) event).getMusicSet().equals(this.musicSet)) {
            // Deleting the shown set closes the whole activity.
            activity.finish();
        }
    }

    @Override
    protected Object loadData(Object param) {
        // Fills in the set's details, then returns the same object as the result for onDataLoaded.
        MusicDataManager.getInstance().loadMusicSetInfo(this.musicSet);
        return this.musicSet;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        this.musicSet = getMusicSetArgument();
        this.toolbar = contentView.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(view -> onBackPressed());
        this.toolbar.inflateMenu(R.menu.menu_fragment_playlist_music);
        this.toolbar.setOnMenuItemClickListener(this);
        this.addMenuItem = this.toolbar.getMenu().findItem(R.id.menu_add);

        this.coordinatorLayout = contentView.findViewById(R.id.coordinator_layout);
        this.albumImage = contentView.findViewById(R.id.musicset_album);
        this.titleView = contentView.findViewById(R.id.musicset_title);
        this.toolbarTitle = contentView.findViewById(R.id.toolbar_title);
        // toolbar根据偏移量显示/隐藏标题
        this.appBarLayout = contentView.findViewById(R.id.appbar_layout);
        this.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when expanded and negative when collapsing. Example: range 300
            // and verticalOffset of -150 give a ratio of 0.5, so the title and app bar are each
            // half visible. The range check avoids dividing by zero.
            int offset = Math.abs(verticalOffset);
            float totalScrollRange = appBarLayout.getTotalScrollRange();
            float alphaRatio = 0f;
            if (totalScrollRange > 0) {
                alphaRatio = Math.abs(offset) / totalScrollRange;
            }
            // The two alphas always sum to 1, so the toolbar title fades in exactly as the app bar
            // fades out.
            this.toolbarTitle.setAlpha(alphaRatio);
            this.appBarLayout.setAlpha(1 - alphaRatio);
        });

        this.locationView = contentView.findViewById(R.id.recyclerview_location);
        // Hidden at first; the child fragment decides later whether it is shown.
        this.locationView.setAllowShown(false);
        this.locationView.setOnClickListener(view -> {
            // After the bar's own click handling, the header collapses at once without animation.
            locationView.onClick(locationView);
            this.appBarLayout.setExpanded(false, false);
        });

        bindMusicSet();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        this.titleView.setText(BackupTextFormatter.getDisplayName(this.musicSet));
        this.toolbarTitle.setText(BackupTextFormatter.getDisplayName(this.musicSet));
        // Header scrolling is enabled only when the loaded set has at least one song.
        CoordinatorHelper.setScrollEnabled(this.coordinatorLayout, this.musicSet.getMusicCount() > 0);
        updateAddMenu();
    }

    @Override
    public void onLocationChanged(LocationState locationState, RecyclerLocationView recyclerLocationView) {
        if (this.rootView != null) {
            // Posted to the root view's queue and checked again for a host, because this is called
            // right after the child transaction is committed in bindMusicSet; with no root view
            // nothing happens.
            this.rootView.post(() -> {
                if (getHost() != null) {
                    BaseFragment childFragment = getChildFragment();
                    if (childFragment != null) {
                        // The fragment's own locationView is passed on, whatever view the caller
                        // supplied.
                        childFragment.onLocationChanged(locationState, this.locationView);
                    } else {
                        // With no child fragment, the state is unbound and the location bar
                        // hidden.
                        if (locationState != null) {
                            locationState.bind(null, null);
                        }
                        this.locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    public BaseFragment getChildFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    public void refreshContent() {
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed before the view is torn down.
        DialogHelper.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_more) {
            // The more item's own toolbar view anchors the child's popup; if it cannot be found
            // the click is consumed without a menu.
            View anchorView = this.toolbar.findViewById(id);
            if (anchorView == null) {
                return true;
            }
            BaseFragment childFragment = getChildFragment();
            if (childFragment instanceof MusicSetFragment2) {
                ((MusicSetFragment2) childFragment).showMenu(anchorView);
            }
        } else if (id == R.id.main_search) {
            if (ClickGuard.isClickAllowed()) {
                ActivitySearch.start(activity);
            }
        } else if (id == R.id.menu_add && ClickGuard.isClickAllowed() && this.musicSet.getId() > 0) {
            ActivityMusicSelect.start(activity, this.musicSet);
        }
        // Every item click is reported as handled, including ids not matched above.
        return true;
    }

    private void updateAddMenu() {
        MenuItem menuItem = addMenuItem;
        if (menuItem != null) {
            // Called both from bindMusicSet and from onDataLoaded, so visibility follows the song
            // count once loading is done.
            menuItem.setVisible(musicSet.getId() >= 1 && musicSet.getMusicCount() > 0);
        }
    }
}
