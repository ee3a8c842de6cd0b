/*
 * Shows the songs of one MusicSet in a RecyclerView, with an optional header row and ad rows whose
 * adapter positions are translated to song indices by positionMapper. onViewCreated builds the
 * list, the empty view, drag support and the fast-scroll index, then onMusicListChanged starts a
 * load. onDataLoaded takes the MultiDataWrapper built in loadData(Object) and fills SongAdapter,
 * the empty view, the index bar and the album header. Playback changes arrive through
 * onMusicChanged and move the highlighted row via updateSelection. In positive-id sets a drag
 * swaps songs in the adapter list, and saveChanges stores the new order on TaskExecutor when the
 * drag ends.
 */
package app.music.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.AlbumView;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.MusicPositionHelper;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.MusicShareHelper;
import app.dialog.builder.TextStyleHelper;

import app.audio.AudioController;
import app.audio.MusicUtil;

import app.adapter.SectionScrollHelper;

import app.billing.UiHelper;

import app.dialog.MusicMenuDialog;
import app.dialog.SetSortDialog;

import app.ui.EmptyStateView;

import popup.MusicSetPopup;

import wrapper.MultiDataWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import util.ActivityLauncher;
import util.ClickGuard;
import util.DensityUtils;

import app.drag.DragAdapter;
import app.drag.DragHolder;
import com.prisario.music.view.recycle.ItemTouchCallback;
import recycler.ScrollKeeper;
import decoration.SpaceItemDecoration;

import data.MusicDataManager;
import db.TaskExecutor;
import app.event.MusicListEvent;
import app.event.MusicSetEvent;
import skin.SkinAttributes;
import app.theme.ThemeManager;
import image.ImageLoader;
import stats.MusicStats;
import task.TaskQueue.NamedRunnable;
import base.BaseFragment;

/**
 * 显示并管理一个音乐集合中的歌曲列表。
 */
public class MusicSetFragment2 extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private EmptyStateView emptyHelper;
    /**
     * Resolved in onViewCreated before anything else; almost every branch below reads its id.
     */
    private MusicSet musicSet;
    private SongAdapter adapter;
    private FastScrollController indexHelper;
    /**
     * Translates between adapter positions, which include header and ad rows, and indices into the
     * song list; the span lookup, the drag callback, the adapter and the index bar all share this
     * one instance.
     */
    private MusicPositionHelper positionMapper;
    /**
     * Looked up in the hosting activity's layout rather than this fragment's view, so it can be
     * null; every use checks for that.
     */
    private RecyclerLocationView locationView;
    /**
     * Last skin passed to onThemeChanged; while it is null, binding falls back to ThemeManager's
     * current skin.
     */
    private SkinAttributes theme;
    /**
     * Created only for ARTIST sets; when it is non-null the header row uses view type 1 and the
     * album-sized header height.
     */
    private AlbumView albumView;

    /**
     * Stores the set under the "set" key that getMusicSet reads back, so a fragment recreated from
     * its arguments shows the same set.
     */
    public static MusicSetFragment2 newInstance(MusicSet musicSet) {
        MusicSetFragment2 fragment = new MusicSetFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments or no parcel under "set", this returns the all-songs set from
     * BackupTextFormatter.
     */
    private MusicSet getMusicSet() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? bundle.getParcelable("set") : null;
        return set == null ? BackupTextFormatter.getAllMusicSet(activity) : set;
    }

    /**
     * Only ALL sets switch managers: a two-column grid when forceUpdate is true, a vertical list
     * otherwise, and callers pass gridMode. Other sets get a vertical LinearLayoutManager only
     * when none is set yet and keep it after that.
     */
    private void updateLayoutManager(boolean forceUpdate) {
        boolean hasManager = recyclerView.getLayoutManager() != null;
        // True for every ALL set, whether or not the layout actually differs from the current one.
        boolean spanCountChanged = musicSet.getId() == MusicSet.ALL;
        if (spanCountChanged) {
            if (forceUpdate) {
                // Two spans, so header and ad rows can take the full width while songs sit two to
                // a row.
                GridLayoutManager manager = new GridLayoutManager(activity, 2);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // 头部或广告占两列
                        boolean hasAd = positionMapper.isHeader(position);
                        // For example, with one header row, position 0 returns 2 and fills a row
                        // by itself, while two following song positions return 1 each and share
                        // the next row.
                        hasAd = hasAd || positionMapper.isAd(position);
                        return hasAd ? 2 : 1;
                    }
                });
                recyclerView.setLayoutManager(manager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            }
        } else if (!hasManager) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }

        // indexHelper is only assigned later in onViewCreated, so this refresh depends on
        // hasManager being false during the first call from there.
        if (hasManager && spanCountChanged) { // 如果改变了布局管理器并且有管理器，刷新索引助手
            indexHelper.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetEvent) {
            int setId = ((MusicSetEvent) event).getSetId();
            // Only an event for this fragment's set matters: it stores the new sort style, which
            // MusicViewHolder.bind reads, and rebuilds the index bar for the current list.
            if (setId == musicSet.getId()) {
                adapter.sortType = MusicPreferences.getInstance().getMusicSelectSortStyle(setId);
                indexHelper.updateData(musicSet, adapter.musicList);
            }
        } else if (event instanceof MusicListEvent) {
            // Any change to the song library reloads the whole list.
            onMusicListChanged();
        }
    }

    @Override
    protected Object loadData(Object data) {
        // Slot 0 holds the set's songs and slot 1 the songs under the set's path; onDataLoaded
        // reads the slots by these same indices.
        MultiDataWrapper wrapper = new MultiDataWrapper(2);
        wrapper.set(0, MusicDataManager.getInstance().getMusicList(musicSet));
        if (musicSet.getId() == MusicSet.ARTIST) {
            // Filled only for ARTIST sets, the only ones that create an AlbumView to receive these
            // songs.
            wrapper.set(1, MusicDataManager.getInstance().getMusicsInFolder(musicSet.getPath()));
        }
        return wrapper;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSet();
        // The constructor flag is true for every set except ALL, and setAllSongs receives the
        // opposite value.
        positionMapper = new MusicPositionHelper(activity, musicSet.getId() != MusicSet.ALL); // 创建位置映射助手
        positionMapper.setAllSongs(musicSet.getId() == MusicSet.ALL);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpaceItemDecoration().setSpace(DensityUtils.dpToPx(activity, 24.0F)));
        // Runs before setHeaderCount below. The span lookup only reads positionMapper when layout
        // happens, so the header count set afterwards still applies.
        updateLayoutManager(gridMode);
        // 列表顶部加一个头部项
        if (musicSet.getId() == MusicSet.ARTIST) {
            albumView = new AlbumView(activity);
            // ARTIST sets use the AlbumView as their single header row.
            positionMapper.setHeaderCount(1);
        } else if (musicSet.getId() == MusicSet.ALL || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.FAVOURITE ||
                musicSet.getId() == MusicSet.MOST_PLAYED
                || musicSet.getId() == MusicSet.RECENT_ADDED || musicSet.getId() == MusicSet.RECENT_PLAYED ||
                musicSet.getId() > 1) {
            // These sets, and any id above 1, get the count/shuffle/edit/sort header; any other id
            // has no header, so its position 0 is a song.
            positionMapper.setHeaderCount(1);
        }

        recyclerView.setHasFixedSize(true);
        adapter = new SongAdapter(inflater);
        // Ids at or below zero get stable ids; for negative ids getItemId returns the position
        // itself.
        adapter.setHasStableIds(musicSet.getId() <= 0);
        recyclerView.setAdapter(adapter);

        emptyHelper = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Positive ids, ALL and RECENT_ADDED get a button on the empty view. ALL and RECENT_ADDED
        // show extra text and a rescan label and open a library rescan. Every other qualifying set
        // opens song selection for this set.
        if (musicSet.getId() > 0 || musicSet.getId() == MusicSet.ALL || musicSet.getId() == MusicSet.RECENT_ADDED) { // 列表为空时显示按钮
            if (musicSet.getId() == MusicSet.ALL || musicSet.getId() == MusicSet.RECENT_ADDED) {
                emptyHelper.setShowExtraText(true);
                emptyHelper.setEmptyButtonText(activity.getString(R.string.rescan_library));
            }
            emptyHelper.setShowEmptyButton(true);
            emptyHelper.setEmptyClickListener(v -> {
                if (musicSet.getId() == MusicSet.ALL || musicSet.getId() == MusicSet.RECENT_ADDED) {
                    ScanMusicActivity.start(activity, true);
                } else {
                    ActivityMusicSelect.start(activity, musicSet);
                }
            });
        }
        if (MusicShareHelper.isShareable(musicSet)) {
            // Shareable sets push the empty view down by 240 dp.
            emptyHelper.setTopOffset(DensityUtils.dpToPx(activity, 240.0F));
        }
        // The progress indicator stays up until onDataLoaded decides the loaded list has changed.
        emptyHelper.setProgressVisible(true);

        if (musicSet.getId() > 0) { // 只有 id 为正的列表才能拖拽排序
            // Only positive-id sets can be reordered. The callback's predicate is false for header
            // positions, so the header cannot be dragged; the swap itself happens in
            // SongAdapter.onItemMove.
            ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(position -> positionMapper.isHeader(position) == false));
            touchHelper.attachToRecyclerView(recyclerView);
        }

        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index); // 滚动条
        indexHelper = new FastScrollController(recyclerView, recyclerIndexBar);
        indexHelper.setPositionMapper(positionMapper);

        locationView = activity.findViewById(R.id.recyclerview_location);
        // Called before any data has loaded, so the location view starts at selectedPosition -1.
        attachLocationView();

        // First load of the list; later loads come from events, track changes and saved drags.
        onMusicListChanged();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        final MultiDataWrapper wrapper = (MultiDataWrapper) result;
        // The list is applied only when MusicUtil.isSameMusics says the set does not already match
        // the loaded song count. Otherwise the adapter, the progress view and the album header are
        // left as they were.
        boolean changed = !MusicUtil.isSameMusics(musicSet, ListUtil.size((Collection) wrapper.get(0)));
        if (changed) {
            emptyHelper.setProgressVisible(false);
            adapter.setItems((List<Music>) wrapper.get(0));
            // setItems resets the highlight to -1, so it is recomputed from the current track
            // right away.
            adapter.updateSelection(AudioController.getInstance().getCurrentMusic());
            // Uses the raw song count kept in adapter.musicCount, not the mapper's row count from
            // getItemCount.
            musicSet.setMusicCount(adapter.musicCount);

            // getItemCount is the mapper's row count, not the song count, so whether the empty
            // view shows depends on what positionMapper returns for zero songs.
            if (adapter.getItemCount() == 0) {
                emptyHelper.show();
            } else {
                emptyHelper.hide();
            }

            indexHelper.updateData(musicSet, adapter.musicList);

            // Slot 1 is only filled for ARTIST sets, which are also the only sets with an
            // albumView.
            if (albumView != null) {
                albumView.setItems((List) wrapper.get(1));
            }
        }
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisible) { // 保持滚动位置
        super.onUserVisibilityChanged(isVisible);
        // Saves the scroll offset, lets updateLayoutManager swap grid and list for ALL sets
        // according to gridMode, then restores the offset so a manager swap does not reset the
        // scroll.
        Point pos = ScrollKeeper.getScrollPosition(recyclerView);
        updateLayoutManager(gridMode);
        ScrollKeeper.restoreScrollPosition(recyclerView, pos);
    }

    @Override
    public void onLocationChanged(LocationState locationState, RecyclerLocationView view) {
        if (locationState != null) {
            locationState.bind(recyclerView, this.musicSet);
        }
        if (locationView != null) {
            locationView.setAllowShown(true);
        }
    }

    @Override
    public void onMusicChanged(Music newMusic) {
        if (musicSet.getId() == MusicSet.MOST_PLAYED || musicSet.getId() == MusicSet.RECENT_PLAYED) {
            if (recyclerView != null) {
                // Most-played and recent-played lists depend on playback, so they reload 500 ms
                // after a track change to pick up the new order.
                recyclerView.postDelayed(MusicSetFragment2.this::loadData, 500L);
            }
        }
        // The highlight change is queued through postRunnable as a named task instead of running
        // inline.
        postRunnable(new NamedRunnable("updateMusicSelection") {
            @Override
            public void run() {
                adapter.updateSelection(newMusic);
            }
        }, true);
    }

    @Override
    public void onMusicListChanged() { // 刷新列表
        // Clears any empty view before reloading; onDataLoaded shows it again only if it finds no
        // rows.
        emptyHelper.hide();
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Releases the mapper and the index bar and detaches the activity's location view before
        // the base class tears the view down.
        positionMapper.release();
        indexHelper.release();
        detachLocationView();
        super.onDestroyView();
    }

    public void attachLocationView() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            // Also moves the location view to the currently highlighted adapter position.
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void detachLocationView() {
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        // Stores the skin for onBindViewHolder, copies its three colors into the adapter and
        // rebinds every row so existing rows repaint.
        super.onThemeChanged(skinAttributes);
        emptyHelper.applyTheme(skinAttributes);
        this.theme = skinAttributes;
        if (adapter != null) {
            adapter.selectedTextColor = skinAttributes.getSelectedTextColor();
            adapter.normalTextColor = skinAttributes.getNormalTextColor();
            adapter.extraColor = skinAttributes.getExtraColor();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示音乐集合菜单
     * @param anchorView 菜单依附的视图
     */
    public void showMenu(View anchorView) {
        // 创建并显示MusicSetPopup菜单，传入当前音乐集合对象
        new MusicSetPopup(activity, musicSet).show(anchorView);
    }


    /**
     * Keeps the song list and the highlighted row, which is in adapter-position space;
     * positionMapper converts between the two. View types are 1 for the album header, 3 for the
     * count header, 5000 for an ad and 2 for a song.
     */
    private class SongAdapter extends SectionScrollHelper implements DragAdapter {

        private LayoutInflater inflater;
        /**
         * Held by reference: indexHelper and the holders read it, and drags reorder it in place.
         */
        private List<Music> musicList;
        private int selectedTextColor;
        private int normalTextColor;
        private int extraColor;
        /**
         * Raw song count cached in setItems; the header shows it and onDataLoaded writes it back
         * to the set.
         */
        private int musicCount;
        /**
         * Adapter position of the playing song, not a song index; -1 when no row is highlighted.
         */
        private int selectedPosition = -1;
        /**
         * Set by onItemMove and cleared by saveChanges, so a drag that moved nothing saves
         * nothing.
         */
        private boolean changed;
        /**
         * Sort style key; "size" and "date" change the right-hand column in MusicViewHolder.bind.
         */
        private String sortType;

        public SongAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            SkinAttributes skinAttributes = ThemeManager.getInstance().getSkinAttributes();
            selectedTextColor = skinAttributes.getSelectedTextColor();
            normalTextColor = skinAttributes.getNormalTextColor();
            extraColor = skinAttributes.getExtraColor();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) { // 移动位置
            // Both arguments are adapter positions, so they go through the mapper first; if either
            // resulting index falls outside musicList the move is ignored.
            int fromIndex = positionMapper.getMusicIndex(fromPosition);
            int toIndex = positionMapper.getMusicIndex(toPosition);

            if (ListUtil.isOutOfRange(musicList, fromIndex) || ListUtil.isOutOfRange(musicList, toIndex)) {
                return;
            }
            // The highlight follows the swap. If the selected row 4 is dragged to 5 it becomes 5;
            // if another row is dragged from 4 onto the selected row 5, it becomes 4.
            if (selectedPosition == fromPosition) {
                selectedPosition = toPosition;
            } else if (selectedPosition == toPosition) {
                selectedPosition = fromPosition;
            }
            Collections.swap(musicList, fromIndex, toIndex);
            changed = true;
        }

        @Override
        protected int getViewTypeHeight(int type) {
            // Height per view type for section scrolling. A type equal to MusicSet.FAVOURITE gets
            // the album height or 40 dp, each plus one pixel; every other type uses the standard
            // list item height.
            if (type == MusicSet.FAVOURITE) {
                if (albumView != null) {
                    return ActivityLauncher.getDimensionPixelSize(activity, R.dimen.album_recycler_height) + 1;
                } else {
                    return DensityUtils.dpToPx(activity, 40.0F) + 1;
                }
            }
            return UiHelper.getListItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            // Row count comes from the mapper, which adds header and ad rows to the song count.
            return positionMapper.getItemCount(ListUtil.size(musicList));
        }

        @Override
        public long getItemId(int position) { // 获取列表项ID
            if (musicSet.getId() < 0) {
                return position;
            }
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are type 1 when an AlbumView exists and type 3 otherwise; ad rows are
            // 5000 and everything else is a song row of type 2.
            if (positionMapper.isHeader(position)) {
                if (albumView != null) {
                    return 1;
                }
                return 3;
            } else if (positionMapper.isAd(position)) {
                return 5000;
            } else {
                return 2;
            }
        }

        // 音乐选中状态变化
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // For song rows, a "selected" or "unselected" payload only recolors the title and
            // swaps the play-state and duration views, which avoids a full rebind and cover
            // reload. Any other payload falls through to the superclass.
            if (holder.getItemViewType() == 2) {
                if (payloads.contains("unselected")) {
                    ((MusicViewHolder) holder).updateSelectedState(false);
                    return;
                } else if (payloads.contains("selected")) {
                    ((MusicViewHolder) holder).updateSelectedState(true);
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // Reuses the AlbumView's own view, which is possible only because type 1 is
                // returned only when albumView exists.
                return new AdViewHolder(albumView.createView());
            }
            if (viewType == 3) {
                return new HeaderViewHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            }
            if (viewType == 5000) {
                return new MusicPositionHelper.NativeBannerHolder(positionMapper.inflateAdView(R.layout.layout_native_banner_item));
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }

        // 保存排序后的数据
        public void saveChanges() {
            if (changed) {
                changed = false;
                // The list is copied before the background task runs, so later drags on musicList
                // do not change what gets saved for this set id.
                List<Music> list = new ArrayList<>(musicList);
                int id = musicSet.getId();
                MusicStats.recordSetOpen(id);
                TaskExecutor.getInstance().execute(() -> {
                    MusicDataManager.getInstance().saveSetMusicOrder(list, id);
                    // Saving is followed by a MusicListEvent(1) broadcast through AudioController.
                    AudioController.getInstance().notifyListeners(new MusicListEvent(1));
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad rows are themed through their own bind and skip the generic applySkin below.
            if (holder.getItemViewType() == 5000) {
                ((MusicPositionHelper.NativeBannerHolder) holder).bind(ThemeManager.getInstance().getSkinAttributes());
                return;
            }
            // Every other row is reskinned with the last theme from onThemeChanged, or with the
            // current global skin if none has arrived yet.
            ThemeManager.getInstance().applySkin(holder.itemView, theme != null ? theme : ThemeManager.getInstance().getSkinAttributes(), null);
            if (holder.getItemViewType() == 1) {
                return;
            } else if (holder.getItemViewType() == 3) {
                ((HeaderViewHolder) holder).setCount(musicCount);
                return;
            }
            // position includes header and ad rows; the mapper converts it to an index into
            // musicList.
            int musicIndex = positionMapper.getMusicIndex(position);// 将列表索引转换为歌曲索引
            Music music = musicList.get(musicIndex);
            ((MusicViewHolder) holder).bind(music, position == selectedPosition);
        }

        // 设置列表数据
        public void setItems(List<Music> items) {
            // Kept by reference, not copied. The highlight resets to -1, and onDataLoaded calls
            // updateSelection right after to restore it.
            this.musicList = items;
            this.selectedPosition = -1;
            this.musicCount = ListUtil.size(musicList);
            this.sortType = MusicPreferences.getInstance().getMusicSelectSortStyle(musicSet.getId());
            notifyDataSetChanged();
        }

        // 设置选中项的位置
        void setSelectedPosition(int position) {
            // Only the old and new rows are refreshed, each with a payload string handled by the
            // three-argument onBindViewHolder. Positions outside 0 to getItemCount() - 1, such as
            // -1, are skipped.
            if (this.selectedPosition != position) {
                // 更新之前的选中项和新的选中项的状态
                int oldSelectedPosition = this.selectedPosition;
                this.selectedPosition = position;
                if (oldSelectedPosition >= 0 && oldSelectedPosition < getItemCount()) {
                    notifyItemChanged(oldSelectedPosition, "unselected");
                }
                if (position >= 0 && position < getItemCount()) {
                    notifyItemChanged(position, "selected");
                }
            }
        }

        // 更新选中状态
        void updateSelection(Music selectedMusic) {
            // Finds the song's index in musicList (-1 when the list is empty or the song is
            // absent), converts it to an adapter position with the mapper, then highlights that
            // row and moves the location view to it.
            int selectedPosition = ListUtil.size(musicList) == 0 ? -1 : musicList.indexOf(selectedMusic);
            selectedPosition = positionMapper.getListPosition(selectedPosition);
            setSelectedPosition(selectedPosition);
            if (locationView != null) {
                locationView.setPosition(selectedPosition);
            }
        }

    }

    /**
     * Song row. A click plays the set from this song, the menu icon opens the song menu, and in
     * negative-id sets a long press opens the edit screen; the drag callbacks dim the row and save
     * the order.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragHolder, View.OnLongClickListener {
        Music music;
        ImageView coverView;
        View menuView;
        TextView titleView;
        TextView extraView;
        TextView durationView;
        PlayStateView playStateView;
        TextView sizeView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            titleView.setTag(null);
            extraView = itemView.findViewById(R.id.music_item_extra);
            durationView = itemView.findViewById(R.id.music_item_duration);
            playStateView = itemView.findViewById(R.id.music_item_state);
            sizeView = itemView.findViewById(R.id.music_item_size);
            TextStyleHelper.applyTitleStyle(titleView, extraView);

            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);

            // Long press is only wired for negative-id sets, which are the sets that cannot be
            // dragged.
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
            // Saving happens once, when the drag ends, so the many onItemMove swaps during a drag
            // are written in a single call.
            adapter.saveChanges();
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean isSelected) { // 绑定数据
            this.music = music;
            ImageLoader.loadCover(coverView, music, 0);

            titleView.setText(music.getTitle());
            extraView.setText(music.getArtist());

            // The right-hand column follows the sort style: file size, modified date, or otherwise
            // formatTime applied to the track number.
            if ("size".equals(adapter.sortType)) {
                durationView.setText(MusicUtil.formatSize(durationView.getContext(), music.getSize()));
            } else if ("date".equals(adapter.sortType)) {
                durationView.setText(MusicUtil.formatDate(music.getDateModified()));
            } else {
                durationView.setText(MusicUtil.formatTime(music.getTrackNumber()));
            }
            updateSelectedState(isSelected);
        }

        public void updateSelectedState(boolean isSelected) {
            // The playing row shows the play-state view in place of the duration column, and its
            // title uses the selected color.
            if (isSelected) {
                titleView.setTextColor(adapter.selectedTextColor);
                playStateView.setVisibility(true);
                durationView.setVisibility(View.GONE);
            } else {
                titleView.setTextColor(adapter.normalTextColor);
                playStateView.setVisibility(false);
                durationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) { // 单击事件
            if (v == menuView) {
                // The song menu opens only when ClickGuard.check() allows it.
                if (ClickGuard.check()) {
                    MusicMenuDialog.newInstance(music, musicSet).show(getParentFragmentManager(), null);
                }
                return;
            }
            // Playback receives a copy of the list, so later drags or reloads of musicList do not
            // alter the list handed over.
            ArrayList<Music> cloneList = new ArrayList<>(adapter.musicList);
            // The track-click preference picks the mode passed to playMusicInSet: 1, which also
            // opens the player screen, or 2, which stays on the list.
            if (MusicPreferences.getInstance().isTrackClickOperation()) {
                AudioController.getInstance().playMusicInSet(musicSet, cloneList, music, 1);
                AndroidUtil.start(activity, MusicPlayActivity.class);
            } else {
                AudioController.getInstance().playMusicInSet(musicSet, cloneList, music, 2);
            }
        }

        @Override
        public boolean onLongClick(View v) { // 长按事件
            // Passes the row's top offset along with the set and the song.
            ActivityEdit.start(activity, musicSet, music, v.getTop());
            return true;
        }

    }

    /**
     * Header row with the song count and shuffle, edit and sort buttons; sort is hidden for sets
     * that BackupTextFormatter.isSortable rejects.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView countView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.track_count);
            itemView.findViewById(R.id.shuffle_all).setOnClickListener(this);
            itemView.findViewById(R.id.edit).setOnClickListener(this);
            View sortView = itemView.findViewById(R.id.sort);
            if (BackupTextFormatter.isSortable(musicSet)) {
                sortView.setOnClickListener(this);
            } else {
                sortView.setVisibility(View.GONE);
            }
        }

        public void setCount(int count) {
            // A set of 12 songs shows "(12)".
            countView.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            // Sort works even on an empty list; shuffle and edit need at least one song.
            if (v.getId() == R.id.sort) {
                if (ClickGuard.check()) {
                    SetSortDialog dialog = SetSortDialog.newInstance(musicSet);
                    dialog.show(getParentFragmentManager(), null);
                }
                return;
            }
            List<Music> list = adapter.musicList;
            if (ListUtil.size(list) == 0) {
                return;
            }
            if (v.getId() == R.id.shuffle_all) {
                // Shuffle gets a copy of the current list in its displayed order.
                AudioController.getInstance().playMusicSet(musicSet, new ArrayList<>(list));
            } else if (v.getId() == R.id.edit) {
                ActivityEdit.startWithList(activity, musicSet, list, null, 0);
            }
        }
    }

    /**
     * Wraps the AlbumView's view; it has no binding of its own because onBindViewHolder returns
     * early for type 1.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }

}
