/*
 * Shows one category of music sets as a list or grid in a RecyclerView, such as albums, artists,
 * genres or folders, chosen by the set id in the arguments. loadData(Object) builds a two-slot
 * wrapper holding the sets and their count. onDataLoaded reads that same wrapper and feeds it to
 * the inner adapter, the fast-scroll index and the empty-state view. A single MusicPositionHelper
 * is shared by the adapter, the grid span lookup and the index bar, and it translates between
 * adapter positions and set indices around the extra shuffle, header and footer rows. The scroll
 * position is saved when a set is opened and restored after each load and on resume.
 */
package app.music.ui;

import wrapper.MultiDataWrapper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.SpacingDecoration;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.UiHelper;
import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.MusicPositionHelper;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.TextStyleHelper;
import app.audio.MusicUtil;
import app.ui.EmptyStateView;
import app.ui.FolderFooterHolder;
import app.dialog.SetMenuDialog;
import app.dialog.SortMenuDialog;

import data.MusicDataManager;
import app.event.HiddenFoldersEvent;
import app.event.ShowDirectoryEvent;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import image.ImageLoader;
import app.image.DefaultCovers;

import util.ActivityLauncher;
import app.util.ArgsStore;
import util.ClickGuard;
import util.DensityUtils;
import util.DeviceUtil;
import util.FileNames;
import util.ViewUtil;

import com.lb.library.ListUtil;

import app.adapter.SectionScrollHelper;

import java.io.File;
import java.util.Collection;
import java.util.List;

import base.BaseFragment;

public class MusicSetFragment extends BaseFragment {

    /**
     * Which set category is shown. onViewCreated reads it from the "setId" argument and defaults
     * to MusicSet.ALBUM, and it is compared throughout to pick layouts, rows and labels.
     */
    public int setId;
    private MusicRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FastScrollController indexBarHelper;
    private EmptyStateView emptyView;
    private RecyclerView.ItemDecoration itemDecoration;
    private MusicSetAdapter musicSetAdapter;
    /**
     * Skin from the last onThemeChanged call. It is null until then, and binding falls back to
     * ThemeManager's current skin in that case.
     */
    private SkinAttributes theme;
    /**
     * Shared position map consulted by the adapter, the grid span lookup and the fast-scroll
     * index. Its banner, header and footer sizes must be set before any of them run.
     */
    private MusicPositionHelper itemTypeHelper;

    /**
     * The set id travels in the arguments bundle so it survives fragment re-creation, and
     * onViewCreated reads it back.
     */
    public static MusicSetFragment newInstance(int setId) {
        MusicSetFragment musicSetFragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        musicSetFragment.setArguments(bundle);
        return musicSetFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Rebuilds the layout manager from the saved view-as preference: 1 means grid, anything else
     * means list, and the folder set is forced to list. The old decoration is removed first so
     * repeated calls never stack spacing. Grid uses 3 columns when isLarge and 2 otherwise.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            int viewAs = setId == MusicSet.FOLDER ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if (viewAs == 1) {
                addItemDecoration();
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, isLarge ? 3 : 2);
                // Headers always take the full row width, and for special sets so does position 0,
                // the shuffle row. With 2 columns, position 0 returns 2 and each set row returns
                // 1, so the sets sit two per row beneath it.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isSpecialSet()) {
                            if (position == 0 || itemTypeHelper.isHeader(position)) {
                                return gridLayoutManager.getSpanCount();
                            }
                        } else if (itemTypeHelper.isHeader(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
                layoutManager = gridLayoutManager;
                musicSetAdapter.setGridMode(true);
            } else {
                // List mode clears any padding so rows span the full width.
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                musicSetAdapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            // This is null on the first call from onViewCreated, because the index bar is created
            // only after this method runs there.
            if (indexBarHelper != null) {
                indexBarHelper.refresh();
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only the folder view lists the directory and hidden-folders entries, so only it reloads
        // when those options change.
        if ((event instanceof HiddenFoldersEvent || event instanceof ShowDirectoryEvent) && musicSetAdapter != null && setId == MusicSet.FOLDER) {
            loadData();
        }
    }

    @Override
    protected Object loadData(Object data) {
        // Slot 0 holds the list and slot 1 the count taken before any synthetic folder entries are
        // added, so the shuffle row counts real sets only. Example: 12 folders with both options
        // on gives a 14-item list and a count of 12.
        MultiDataWrapper wrapper = new MultiDataWrapper(2);
        List list = MusicDataManager.getInstance().getMusicSets(setId);
        wrapper.set(0, list);
        wrapper.set(1, list.size());
        if (setId == MusicSet.FOLDER) {
            // The directory entry goes first and the hidden-folders entry goes last; both
            // preferences default to true.
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                list.add(0, BackupTextFormatter.createDirectorySet(context));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                list.add(BackupTextFormatter.createHiddenFoldersSet(context));
            }
        }
        return wrapper;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            setId = arguments.getInt("setId", MusicSet.ALBUM);
        } else {
            setId = MusicSet.ALBUM;
        }
        // The helper must be configured before updateLayoutManager and the adapter, since both
        // query positions through it. Special sets get one footer row, and folders get one banner
        // row, which the adapter renders as the shuffle row (view type 0).
        itemTypeHelper = new MusicPositionHelper(context, false);
        itemTypeHelper.setHeaderSize(false);
        if (isSpecialSet()) {
            itemTypeHelper.setFooterSize(1);
        }
        if (setId == MusicSet.FOLDER) {
            itemTypeHelper.setBannerSize(1);
        }
        this.recyclerView = view.findViewById(R.id.recyclerview);
        // The adapter must exist before updateLayoutManager, because that method calls setGridMode
        // on it. Stable ids are positions; see getItemId.
        musicSetAdapter = new MusicSetAdapter(layoutInflater);
        musicSetAdapter.setHasStableIds(true);
        updateLayoutManager();
        recyclerView.setAdapter(musicSetAdapter);
        emptyView = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setShowExtraText(true);
        emptyView.setShowEmptyButton(true);
        emptyView.setEmptyButtonText(context.getString(R.string.rescan_library));
        emptyView.setEmptyClickListener(v -> ScanMusicActivity.start(context, true));
        // The progress indicator stays visible until onDataLoaded gets past its emptiness check.
        emptyView.setProgressVisible(true);
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexBarHelper = new FastScrollController(recyclerView, recyclerIndexBar);
        indexBarHelper.setPositionMapper(itemTypeHelper);
        // Starts the first load now that every view the result handler touches exists.
        onMusicListChanged();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        MultiDataWrapper multiDataWrapper = (MultiDataWrapper) result;
        // When MusicUtil reports this set as empty for the list size, the method returns before
        // touching the adapter and leaves the progress indicator showing.
        if (MusicUtil.isEmptyForSet(setId, ListUtil.size((Collection<?>) multiDataWrapper.get(0)))) {
            return;
        }
        emptyView.setProgressVisible(false);
        if (musicSetAdapter != null) {
            musicSetAdapter.setData((List) multiDataWrapper.get(0), (Integer) multiDataWrapper.get(1));
            // The empty view follows the adapter's count, which goes through the helper and may
            // include extra rows, rather than the raw list size.
            if (musicSetAdapter.getItemCount() == 0) {
                emptyView.show();
            } else {
                emptyView.hide();
            }
            indexBarHelper.setItems((List) multiDataWrapper.get(0));
        }
        restoreScrollPosition();
    }

    @Override
    public void onLocationChanged(LocationState locationState, RecyclerLocationView locationView) {
        super.onLocationChanged(locationState, locationView);
        if (locationState != null) {
            // After the base handling, the location state is rebound with nulls, so no item from
            // this fragment stays bound to it.
            locationState.bind(null, null);
        }
    }

    @Override
    public void onMusicListChanged() {
        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only grid mode depends on the screen: the decoration is replaced, and the span count
        // becomes 3 on tablets and 2 otherwise.
        if (musicSetAdapter != null && musicSetAdapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            addItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                int spanCount = DeviceUtil.isTablet(context) ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    /**
     * Large screens get 16 dp spacing with an 8 dp top, and others get 2 dp for both. The result
     * is kept in itemDecoration so the next rebuild can remove it. Orientation is 1 for special
     * sets and 0 otherwise.
     */
    private void addItemDecoration() {
        int spacing;
        int top;
        if (isLarge) {
            spacing = DensityUtils.dp2px(context, 16.0f);
            top = DensityUtils.dp2px(context, 8.0f);
        } else {
            spacing = DensityUtils.dp2px(context, 2.0f);
            top = DensityUtils.dp2px(context, 2.0f);
        }
        itemDecoration = new SpacingDecoration(spacing, top).setOrientation(isSpecialSet() ? 1 : 0);
        recyclerView.addItemDecoration(itemDecoration);
    }


    @Override
    public void onDestroyView() {
        // The helper and the index bar are released before the base teardown.
        itemTypeHelper.clear();
        indexBarHelper.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        emptyView.applyTheme(skinAttributes);
        this.theme = skinAttributes;
        if (musicSetAdapter != null) {
            // Rebinds every row so onBindViewHolder applies the new skin now held in theme.
            musicSetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both stored values must be present. GridLayoutManager extends LinearLayoutManager, so this
     * covers both grid and list. The keys carry no setId, so every instance of this fragment
     * shares the same two entries.
     */
    private void restoreScrollPosition() {
        final Object lastPosition = ArgsStore.get("FragmentAlbum_lastPosition", true);
        final Object lastOffset = ArgsStore.get("FragmentAlbum_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            int position = (int) lastPosition;
            int offset = (int) lastOffset;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Records the adapter position and top offset of the first attached child. For example,
     * position 7 with top -35 later restores to that row shifted 35 px up. Nothing is written at
     * the very top (0, 0), so an earlier saved value stays in place.
     */
    private void saveScrollPosition() {
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            int lastOffset = firstChild.getTop();
            int lastPosition = layoutManager.getPosition(firstChild);
            if (lastOffset != 0 || lastPosition != 0) {
                ArgsStore.put("FragmentAlbum_lastOffset", lastOffset);
                ArgsStore.put("FragmentAlbum_lastPosition", lastPosition);
            }
        }
    }

    // albums, artists, genres and folders
    public boolean isSpecialSet() {
        return setId == MusicSet.ALBUM || setId == MusicSet.ARTIST || setId == MusicSet.GENRE || setId == MusicSet.FOLDER;
    }

    /**
     * Adapter over the set list plus the helper's extra rows. View types: 0 shuffle row, 1 list
     * set, 2 grid set, 12 folder footer, 5000 native banner.
     */
    private class MusicSetAdapter extends SectionScrollHelper {
        private List<MusicSet> musicSets;
        private LayoutInflater inflater;
        private boolean gridMode;
        private int itemCount;

        MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        protected int getViewTypeHeight(int viewType) {
            if (viewType == 0) {
                return DensityUtils.dp2px(context, 40f) + 1;
            }
            if (viewType == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int paddingAll = DensityUtils.dp2px(context, isLarge ? 8f : 2f) * 2;
                    int paddingStart = DensityUtils.dp2px(context, isLarge ? 16f : 2f) * 2;
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    int itemWidth = (DeviceUtil.getScreenWidth(context) - paddingStart - paddingStart * (spanCount - 1)) / spanCount;
                    return itemWidth + ActivityLauncher.getDimensionPixelSize(context, R.dimen.music_grid_banner_height) + paddingAll;
                }
            }
            return UiHelper.getListItemHeight(context);
        }

        @Override
        public int getItemCount() {
            return itemTypeHelper.getItemCount(ListUtil.size(musicSets));
        }

        @Override
        public long getItemId(int position) {
            // Ids are adapter positions, so the stable ids enabled in onViewCreated identify slots
            // rather than particular sets.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in the order banner, header, footer, so a position the helper marks as
            // more than one kind takes the first match.
            if (itemTypeHelper.isBanner(position)) {
                return 0;
            }
            if (itemTypeHelper.isHeader(position)) {
                return 5000;
            }
            if (itemTypeHelper.isFooter(position, ListUtil.size(musicSets))) {
                return 12;
            }
            return gridMode ? 2 : 1;
        }

        /**
         * The count is what the shuffle row displays, which is separate from musicSets.size().
         */
        public void setData(List<MusicSet> musicSets, int itemCount) {
            this.musicSets = musicSets;
            this.itemCount = itemCount;
            notifyDataSetChanged();
        }

        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MusicPositionHelper.NativeBannerHolder nativeBannerHolder;
            if (holder.getItemViewType() == 5000) {
                nativeBannerHolder = (MusicPositionHelper.NativeBannerHolder) holder;
                nativeBannerHolder.bind(ThemeManager.getInstance().getCurrentSkin());
            } else if (holder.getItemViewType() == 12) {
                FolderFooterHolder footerHolder = (FolderFooterHolder) holder;
                footerHolder.applyTheme(ThemeManager.getInstance().getCurrentSkin());
            } else {
                ThemeManager.getInstance().applyTheme(holder.itemView, theme != null ? theme : ThemeManager.getInstance().getCurrentSkin(), null);
                // Types 1 and 2 bind a set and return. Only type 0 falls through to the shuffle
                // row, which shows the count given to setData.
                if (holder.getItemViewType() != 0) {
                    // Maps the adapter position to an index in musicSets, skipping the extra rows.
                    MusicSet musicSet = this.musicSets.get(itemTypeHelper.getSetPosition(position));
                    MusicSetViewHolder setHolder = (MusicSetViewHolder) holder;
                    setHolder.bind(musicSet);
                    return;
                }
                ((ShuffleViewHolder) holder).bind(itemCount);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                // Banner holders are themed at creation as well as on every bind.
                MusicPositionHelper.NativeBannerHolder nativeBannerHolder = new MusicPositionHelper.NativeBannerHolder(itemTypeHelper.createNativeBanner(R.layout.layout_native_banner_item));
                nativeBannerHolder.bind(ThemeManager.getInstance().getCurrentSkin());
                return nativeBannerHolder;
            }
            if (viewType == 12) {
                return new FolderFooterHolder(inflater.inflate(R.layout.fragment_folder_footer, parent, false));
            }
            if (viewType == 0) {
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_album_item_random, parent, false));
            }
            // Grid mode takes precedence over the folder check, so the folder row layout is used
            // only in list mode.
            int res = gridMode ? R.layout.fragment_album_grid_item : setId == MusicSet.FOLDER ? R.layout.fragment_album_folder_item : R.layout.fragment_album_list_item;
            return new MusicSetViewHolder(inflater.inflate(res, parent, false));
        }
    }

    /**
     * Header row with the category title, the count, and view-as, sort and edit buttons; all three
     * buttons route to onClick.
     */
    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView viewAsButton;
        private final TextView shuffleName;
        private final TextView shuffleCount;

        public ShuffleViewHolder(View view) {
            super(view);
            shuffleName = view.findViewById(R.id.music_item_shuffle_name);
            shuffleCount = view.findViewById(R.id.music_item_shuffle_count);
            viewAsButton = view.findViewById(R.id.music_item_view_as);
            ImageView sortButton = view.findViewById(R.id.music_item_sort);
            ImageView editButton = view.findViewById(R.id.music_item_edit);
            // The view-as toggle exists only for albums, artists and genres. Its selected state
            // means list mode (viewAs 0).
            if (setId == MusicSet.ALBUM || setId == MusicSet.ARTIST || setId == MusicSet.GENRE) {
                viewAsButton.setSelected(MusicPreferences.getInstance().getViewAs(setId) == 0);
                viewAsButton.setOnClickListener(this);
            } else {
                viewAsButton.setVisibility(View.GONE);
            }
            ViewUtil.setVisible(editButton, setId != MusicSet.FOLDER);
            editButton.setOnClickListener(this);
            sortButton.setOnClickListener(this);
        }

        public void bind(int count) {
            if (setId == MusicSet.ALBUM) {
                shuffleName.setText(R.string.albums);
            } else if (setId == MusicSet.ARTIST) {
                shuffleName.setText(R.string.artists);
            } else if (setId == MusicSet.GENRE) {
                shuffleName.setText(R.string.genres);
            } else if (setId == MusicSet.FOLDER) {
                shuffleName.setText(R.string.folders);
            }
            // Shows the count in parentheses, for example 42 becomes (42).
            shuffleCount.setText("(" + count + ")");
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.music_item_view_as) {
                // Flips between 0 (list) and 1 (grid): (0+1)%2 = 1 and (1+1)%2 = 0. The preference
                // is saved before updateLayoutManager reads it back.
                int viewAs = (MusicPreferences.getInstance().getViewAs(setId) + 1) % 2;
                MusicPreferences.getInstance().setViewAs(setId, viewAs);
                viewAsButton.setSelected(viewAs == 0);
                updateLayoutManager();
            } else if (view.getId() == R.id.music_item_edit) {
                // Opens the editor with the full current list, no preselected set and offset 0.
                ActivityMusicSetEdit.start(context, setId, musicSetAdapter.musicSets, null, 0);
            } else if (view.getId() == R.id.music_item_sort) {
                if (ClickGuard.isClickAllowed()) {
                    SortMenuDialog.newInstance(setId).show(getParentFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Row for one set, listening for item clicks, long clicks and menu taps.
     */
    private class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView desText;
        MusicSet musicSet;

        public MusicSetViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            desText = view.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
            TextStyleHelper.applyTitleStyle(titleText, artistText);
            // Album subtitles are shortened in the middle; other types are shortened at the end.
            if (setId == MusicSet.ALBUM) {
                artistText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistText.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            // Folder covers fall back to a default chosen from the folder's display name; other
            // sets fall back by type.
            if (musicSet.getType() == MusicSet.FOLDER) {
                ImageLoader.loadCover(image, musicSet, DefaultCovers.forFolder(FileNames.getDisplayName(musicSet.getPath())));
            } else {
                ImageLoader.loadCover(image, musicSet, DefaultCovers.forSetId(musicSet.getType()));
            }
            // Directory and hidden-folders entries get 12 dp of right title padding, and the
            // subtitle, menu and description visibility follows this flag.
            boolean isPersonalSet = musicSet.getType() == MusicSet.HIDDEN_FOLDERS || musicSet.getType() == MusicSet.DIRECTORY;
            int rightPadding = isPersonalSet ? DensityUtils.dp2px(context, 12f) : 0;
            titleText.setPadding(0, 0, rightPadding, 0);
            ViewUtil.setVisible(artistText, isPersonalSet);
            ViewUtil.setVisible(menuButton, isPersonalSet);
            if (desText != null) {
                ViewUtil.setVisible(desText, isPersonalSet);
            }
            if (musicSet.getType() == MusicSet.FOLDER) {
                // The folder title is the last path segment, for example /storage/Music/Rock gives
                // Rock.
                titleText.setText(new File(musicSet.getPath()).getName());
                artistText.setText(BackupTextFormatter.getDescription(musicSet));
                desText.setVisibility(View.GONE);
            } else {
                titleText.setText(musicSet.getName());
                artistText.setText(BackupTextFormatter.getDescription(musicSet));
                if (desText != null) {
                    desText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                if (ClickGuard.isClickAllowed()) {
                    SetMenuDialog.newInstance(musicSet).show(getParentFragmentManager(), null);
                }
            } else {
                // The scroll position is saved before leaving, so restoreScrollPosition can return
                // to it.
                saveScrollPosition();
                // The synthetic entries open their own screens; any other set opens
                // ActivityAlbumMusic with that set.
                if (musicSet.getType() == MusicSet.DIRECTORY) {
                    ActivityMusicDirectory.startDirectory(context);
                } else if (musicSet.getType() == MusicSet.HIDDEN_FOLDERS) {
                    ActivityHiddenFolders.launch(context);
                } else {
                    ActivityAlbumMusic.start(context, musicSet);
                }
                UiHelper.recordClick(context, true);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Open the set editor
            if (musicSet.getType() != MusicSet.HIDDEN_FOLDERS && musicSet.getType() != MusicSet.DIRECTORY) {
                // The two synthetic entries are not editable. Otherwise the editor receives the
                // full list, the pressed set and the row's top offset.
                ActivityMusicSetEdit.start(context, setId, musicSetAdapter.musicSets, musicSet, v.getTop());
            }
            // Returns true even when nothing opens, so the long press is always consumed.
            return true;
        }
    }
}
