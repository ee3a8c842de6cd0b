/*
 * Shows the play queue held by AudioController as a draggable, swipe-to-delete list under a
 * collapsing toolbar whose menu cycles loop and random modes. onQueueChanged reloads the whole
 * list and resizes the header, while onMusicChanged and updateQueueInfo only move the highlighted
 * row and the "position/total" label. Drag moves in QueueAdapter swap both its own list and the
 * controller's queue, tracking the playing row through each swap. When a drag ends,
 * QueueViewHolder commits the order and may broadcast a QueueChangedEvent. The scrollPending flag
 * scrolls to the playing row once after creation and again whenever random mode toggles.
 */
package app.music.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.swipemenulib.SwipeMenuLayout;

import app.audio.AudioController;
import app.audio.MusicUtil;
import base.BaseFragment;
import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog2;
import app.dialog.builder.FavoriteAnimator;
import app.drag.DragAdapter;
import app.drag.DragHolder;
import com.prisario.music.view.recycle.ItemTouchCallback;
import app.event.QueueChangedEvent;
import app.widget.CoordinatorHelper;
import builder.DefaultMusicSetBuilder;
import app.playmode.PlayMode;
import app.playmode.PlayModeIcons;
import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;
import task.TaskQueue.NamedRunnable;
import app.ui.EmptyStateView;
import util.ActivityLauncher;
import util.ClickGuard;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DeviceUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.util.Collections;
import java.util.List;

/**
 * 播放队列页面 Fragment
 *
 * <p>{@code CollapsingToolbarLayout} 显示队列信息（当前位置/总数）、
 * 循环模式/随机模式切换按钮、添加到播放列表/清空队列操作。
 *
 * <p><b>操作：</b><br>
 * - {@link QueueAdapter}（{@link DragAdapter}）：RecyclerView 的 Adapter，支持拖拽排序<br>
 * - {@link QueueViewHolder}（{@link SwipeMenuLayout} 侧滑删除）：单条歌曲视图<br>
 * - {@code locateCurrent()}：滚动定位到当前播放项<br>
 * - 监听 {@code QueueChangedEvent} 刷新队列列表<br>
 * - 配合 {@link RecyclerLocationView} 定位当前播放项</p>
 *
 * <p><b>状态变化：</b><br>
 * - 队列项显示：当前播放项高亮 → {@code AudioController.getPlayingIndex()}<br>
 * - 拖拽排序 → {@code AudioController.swapMusic(from, to)}<br>
 * - 随机模式切换 → 重新滚动到当前播放项</p>
 */
public class QueueFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private QueueAdapter queueAdapter;
    private TextView queueInfoText;
    private View bannerLayout;
    private EmptyStateView emptyView;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerLocationView locationView;
    /**
     * refreshRepeatMode replaces the icons of these two menu items on each mode change.
     */
    private MenuItem loopModeItem;
    private MenuItem randomModeItem;
    /**
     * Starts true so the first onMusicChanged with a track scrolls to it. It is cleared after each
     * scroll and set again by refreshRepeatMode.
     */
    private boolean scrollPending = true;
    /**
     * Holds the last seen random flag, which refreshRepeatMode compares against to detect a
     * toggle.
     */
    private boolean randomEnabled;
    /**
     * Shared by the long-press drag callback and the album-image touch handler.
     */
    private ItemTouchHelper itemTouchHelper;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    private void updateQueueInfo() {
        int total = AudioController.getInstance().getListSize();
        int index = AudioController.getInstance().getPlayingIndex();
        // The label is 1-based and clamped to the total: index 4 of 10 gives "5/10", index -1
        // gives "0/10", and an empty queue gives "0/0" because min(1, 0) is 0.
        String queueInfo = Math.min(index + 1, total) + "/" + total;
        // Also moves the row highlight to the controller's playing index.
        queueAdapter.setPlayingPosition(index);
        queueInfoText.setText(queueInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only queue changes matter here; every event still goes to the base class first.
        if (!(event instanceof QueueChangedEvent)) {
            return;
        }
        // skipRefresh is inherited. While it is set, queue events are dropped and no reload is
        // posted.
        if (skipRefresh) {
            return;
        }
        // The reload is posted as a named task rather than run inline.
        postRunnable(new NamedRunnable("refreshQueueList") {
            @Override
            public void run() {
                onQueueChanged();
            }
        }, true);
    }

    @Override
    public void refreshRepeatMode() {
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        loopModeItem.setIcon(PlayModeIcons.getLoopIcon(playMode));
        randomModeItem.setIcon(PlayModeIcons.getRandomIcon(playMode));
        boolean shuffle = playMode.isRandom();
        // Only a change in random state, not in loop mode, re-arms scrolling. The current track is
        // then re-reported so the list jumps to its index.
        if (randomEnabled != shuffle) {
            randomEnabled = shuffle;
            scrollPending = true;
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
        }
    }

    @Override
    public void onViewCreated(View contentView, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtil.fitStatusBar(contentView.findViewById(R.id.status_bar_space));
        coordinatorLayout = contentView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = contentView.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        loopModeItem = toolbar.getMenu().findItem(R.id.menu_loop_mode);
        randomModeItem = toolbar.getMenu().findItem(R.id.menu_random_mode);
        // Each menu tap applies the next mode from PlayModeIcons, and the listener returns true
        // for every item.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_loop_mode) {
                AudioController.getInstance().setAudioMode(PlayModeIcons.nextLoopMode());
            } else if (item.getItemId() == R.id.menu_random_mode) {
                AudioController.getInstance().setAudioMode(PlayModeIcons.nextRandomMode());
            }
            return true;
        });

        contentView.findViewById(R.id.queue_add).setOnClickListener(v -> {
            // An invalid current track blocks adding. Otherwise a non-empty queue opens the
            // playlist picker with the queue list, and an empty one shows a toast.
            if (AudioController.getInstance().isCurrentInvalid()) {
                ToastUtil.show(activity, R.string.music_unsupported);
                return;
            }
            if (AudioController.getInstance().getListSize() != 0) {
                ActivityPlaylistSelect.start(activity, AudioController.getInstance().getMusicList(false), 0);
                return;
            }
            ToastUtil.show(activity, R.string.list_is_empty);
        });
        contentView.findViewById(R.id.queue_clear).setOnClickListener(v -> {
            if (AudioController.getInstance().getListSize() != 0) {
                if (ClickGuard.canClick()) {
                    // Opens confirmation dialog type 4 for the queue music set, gated by
                    // ClickGuard. The method returns whenever the queue has items, so a refused
                    // click shows no toast.
                    CommonDialog.newInstance(4, new
                            DefaultMusicSetBuilder().setMusicSet(new MusicSet(MusicSet.QUEUE))).show(activity.getSupportFragmentManager(), null);
                }
                return;
            }
            ToastUtil.show(activity, R.string.list_is_empty);
        });
        queueInfoText = contentView.findViewById(R.id.queue_info);
        bannerLayout = contentView.findViewById(R.id.queue_banner_layout);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        queueAdapter = new QueueAdapter(layoutInflater);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(queueAdapter);
        // onQueueChanged shows or hides this empty-state view according to the adapter's item
        // count.
        emptyView = new EmptyStateView(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        // A long press anywhere on a row drags it, and the album image also starts a drag on
        // touch-down through QueueViewHolder.onTouch.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Seeded before refreshRepeatMode so its first call sees no toggle and does not re-report
        // the track.
        randomEnabled = AudioController.getInstance().getAudioMode().isRandom();
        refreshRepeatMode();
        // Must run after the adapter, empty view, toolbar, banner and coordinator fields are
        // assigned, since it touches all of them.
        onQueueChanged();
    }

    @Override
    public void onLocationChanged(LocationState locationState, RecyclerLocationView locationView) {
        super.onLocationChanged(locationState, locationView);
        // A null view leaves any previously kept locationView in place.
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setAllowShown(true);
            locationView.setPosition(AudioController.getInstance().getPlayingIndex());
            // Kept so onMusicChanged can move its marker later.
            this.locationView = locationView;
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track changes nothing, not even the label.
        if (music != null) {
            int index = AudioController.getInstance().getPlayingIndex();
            if (locationView != null) {
                locationView.setPosition(index);
            }
            if (scrollPending) {
                scrollPending = false;
                // Posted so the scroll runs after the list has laid out its rows.
                recyclerView.post(() -> RecyclerLocationView.scrollToPosition(recyclerView, index, false, false));
            }
            updateQueueInfo();
        }
    }

    @Override
    public void onQueueChanged() {
        // Full reload: the adapter rebinds every row from the controller's list.
        queueAdapter.setMusicList(AudioController.getInstance().getMusicList(false));
        updateQueueInfo();
        boolean empty = queueAdapter.getItemCount() == 0;
        if (empty) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
        // The header is as tall as the title, plus 72dp when the queue has items so the banner
        // fits.
        int expandedHeight = ActivityLauncher.getDimension(activity, R.dimen.common_title_height);
        if (!empty) {
            expandedHeight += DensityUtils.dp2px(activity, 72.0f);
        }
        ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
        // Layout params are reassigned only when the height actually differs, which avoids a
        // needless relayout.
        if (layoutParams.height != expandedHeight) {
            layoutParams.height = expandedHeight;
            collapsingToolbar.setLayoutParams(layoutParams);
        }
        collapsingToolbar.setTitleEnabled(!empty);
        ViewUtil.setGone(bannerLayout, empty);
        // An empty queue gets no title, no banner and no coordinated scrolling.
        CoordinatorHelper.setScrollEnabled(coordinatorLayout, !empty);
    }

    public void locateCurrent() {
        // An empty queue shows a toast instead of scrolling.
        if (AudioController.getInstance().getListSize() == 0) {
            ToastUtil.show(activity, R.string.no_music_enqueue);
        } else {
            RecyclerLocationView.locatePosition(recyclerView, AudioController.getInstance().getPlayingIndex(), false);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // The collapsing toolbar title uses the skin text color in both the collapsed and expanded
        // states. Other tags fall through to the base class.
        if ("collapsingToolbarLayout".equals(tag)) {
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view;
            collapsingToolbarLayout.setCollapsedTitleTextColor(skinAttributes.getTextColor());
            collapsingToolbarLayout.setExpandedTitleColor(skinAttributes.getTextColor());
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    /**
     * Represents one queue row. It binds a track, handles taps on its parts, starts drags from the
     * album image and finishes them through the DragHolder callbacks.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements DragHolder, View.OnClickListener, View.OnTouchListener, SkinAwareItem {

        SwipeMenuLayout swipeLayout;
        View itemContent;
        View deleteButton;
        ImageView albumImage;
        ImageView menuButton;
        ImageView favouriteButton;
        TextView titleText;
        TextView artistText;
        PlayStateView playStateView;
        /**
         * The track last bound to this row, used by the click, delete and favourite handlers.
         */
        Music music;
        // 列表正在布局时延后刷新，避免在布局计算期间调用 notifyDataSetChanged
        private final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    // Retries every 100 ms while the list is computing layout. Removing the
                    // callback first keeps at most one retry pending.
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        public QueueViewHolder(View view) {
            super(view);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            itemContent = view.findViewById(R.id.item_view);
            deleteButton = view.findViewById(R.id.btnDelete);
            albumImage = view.findViewById(R.id.musicplay_list_item_album);
            menuButton = view.findViewById(R.id.music_item_menu);
            favouriteButton = view.findViewById(R.id.musicplay_list_item_favourite);
            titleText = view.findViewById(R.id.musicplay_list_item_title);
            artistText = view.findViewById(R.id.musicplay_list_item_artist);
            playStateView = view.findViewById(R.id.musicplay_list_item_state);
            itemContent.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            albumImage.setOnTouchListener(this);
            menuButton.setOnClickListener(this);
            favouriteButton.setOnClickListener(this);
            // Skins the row through this holder's own applySkin.
            ThemeManager.getInstance().applySkin(view, this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
            // After a drag, the controller history is cleared, the label and highlight follow the
            // new order, and the remote state is refreshed.
            AudioController.getInstance().clearHistory();
            updateQueueInfo();
            // A full reload runs only outside random mode. In either case refreshTask then rebinds
            // every row.
            if (!AudioController.getInstance().getAudioMode().isRandom()) {
                onQueueChanged();
            }
            AudioController.getInstance().updateRemoteState();
            refreshTask.run();
            // The event fires only if onItemMove actually swapped something during this drag. The
            // flag is then reset so the next drag starts clean.
            if (queueAdapter.moved) {
                queueAdapter.moved = false;
                AudioController.getInstance().notifyListeners(new QueueChangedEvent(0));
            }
        }

        @Override
        public void onDragStart() {
            // Resetting here means a drag that moves nothing broadcasts no event.
            queueAdapter.moved = false;
            itemView.setAlpha(0.8f);
        }

        public void bindMusic(Music music) {
            this.music = music;
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            // The favourite button's selected state picks between the two colors of the tint
            // selector set in applySkin.
            favouriteButton.setSelected(music.isFavorite());
            updatePlayState();
        }

        public void updatePlayState() {
            // Compares the row's current adapter position, not its track, with the adapter's
            // playing position. Only the playing row shows the state view and the favourite
            // button.
            boolean isPlaying = getAdapterPosition() == queueAdapter.playingPosition;
            titleText.setSelected(isPlaying);
            if (isPlaying) {
                playStateView.setVisibility(true);
                favouriteButton.setVisibility(View.VISIBLE);
            } else {
                playStateView.setVisibility(false);
                favouriteButton.setVisibility(View.GONE);
            }
        }

        public void deleteItem() {
            // Closes the swipe menu, then asks the controller to remove the bound track.
            swipeLayout.closeMenu();
            AudioController.getInstance().removeMusic(music);
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                // Unsupported tracks get a toast instead of the menu dialog, and the dialog is
                // further gated by ClickGuard.
                if (MusicUtil.isUnsupported(music)) {
                    ToastUtil.show(activity, R.string.music_unsupported);
                } else if (ClickGuard.canClick()) {
                    MusicMenuDialog2.newInstance(music).show(activity.getSupportFragmentManager(), null);
                }
            } else if (favouriteButton == view) {
                // The animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    FavoriteAnimator.getInstance().play(view);
                }
            } else if (view == itemContent) {
                // Plays the queue starting from the tapped row's adapter position.
                AudioController.getInstance().playMusicList(null, getAdapterPosition());
            } else if (view == deleteButton) {
                deleteItem();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only touch-down is handled. It starts a drag at once, without a long press, unless
            // item animations are still running, and the down event is consumed either way.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (!recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            return true;
        }

        @Override
        public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
            if (view == titleText) {
                // The title gets a selector between the skin text color and the theme color, so
                // the selected, playing row stands out.
                titleText.setTextColor(ColorStateUtil.createSelector(skinAttributes.getTextColor(), skinAttributes.getThemeColor()));
                return true;
            } else if (view == favouriteButton) {
                // Light skins use a fixed color for the favourite icon, and the selected state
                // uses a second fixed color.
                int color = skinAttributes.isLight() ? Integer.MIN_VALUE : skinAttributes.getIconColor();
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelector(color, -42406));
                return true;
            } else if (view == albumImage) {
                // Follows the same light-skin rule, but as a single tint with no selected variant.
                int color = skinAttributes.isLight() ? Integer.MIN_VALUE : skinAttributes.getIconColor();
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A drag-aware adapter over the queue list; every row uses the same item layout.
     */
    private class QueueAdapter extends RecyclerView.Adapter implements DragAdapter {

        private final LayoutInflater inflater;
        /**
         * Fixed per adapter: 1 in portrait and 2 otherwise, so every row shares one view type.
         */
        private final int itemViewType;
        private List musicList;
        /**
         * Index of the highlighted row as reported by the controller. Readers range-check it
         * before use.
         */
        private int playingPosition;
        /**
         * Set by onItemMove, then read and cleared by QueueViewHolder.onDragEnd.
         */
        private boolean moved;

        public QueueAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
            itemViewType = DeviceUtil.isPortrait(activity) ? 1 : 2;
            playingPosition = AudioController.getInstance().getPlayingIndex();
        }

        private boolean isValidPosition(int position) {
            // Valid positions run from 0 to getItemCount() - 1.
            return position < getItemCount() && position > -1;
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            if (musicList != null && isValidPosition(fromPos) && isValidPosition(toPos)) {
                moved = true;
                int oldPlayingPosition = playingPosition;
                // The playing index follows the swap. With playing row 3, moving 3 to 4 makes it
                // 4, and moving 4 to 3 also makes it 4; swaps that don't touch it leave it alone.
                if (fromPos == oldPlayingPosition) {
                    playingPosition = toPos;
                } else if (toPos == oldPlayingPosition) {
                    playingPosition = fromPos;
                }
                // The local list and the controller queue are swapped together so positions stay
                // aligned. A null list or an out-of-range position makes the move do nothing.
                Collections.swap(musicList, fromPos, toPos);
                AudioController.getInstance().swapMusic(fromPos, toPos);
            }
        }

        @Override
        public int getItemCount() {
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }

        public void bindItem(QueueViewHolder queueViewHolder, int position) {
            queueViewHolder.bindMusic((Music) musicList.get(position));
        }

        public void bindPayloads(QueueViewHolder queueViewHolder, int position, List payloads) {
            // The "updateState" payload only repaints the play state. Any other payload falls back
            // to RecyclerView.Adapter's default, which calls the two-argument onBindViewHolder for
            // a full bind.
            if (payloads.contains("updateState")) {
                queueViewHolder.updatePlayState();
            } else {
                super.onBindViewHolder(queueViewHolder, position, payloads);
            }
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.fragment_play_list_item, parent, false));
        }

        public void setMusicList(List list) {
            // Clears the previously held list in place before adopting the new one, then rebinds
            // every row.
            if (musicList != null) {
                musicList.clear();
            }
            musicList = list;
            notifyDataSetChanged();
        }

        public void setPlayingPosition(int position) {
            int oldPosition = playingPosition;
            // Both the old and the new row get the payload, so only their play state is redrawn.
            // Moving from 2 to 5 notifies rows 2 and 5, and an unchanged or out-of-range index
            // causes no notification for that row.
            if (oldPosition != position) {
                playingPosition = position;
                if (oldPosition >= 0 && oldPosition < getItemCount()) {
                    notifyItemChanged(oldPosition, "updateState");
                }
                if (playingPosition >= 0 && playingPosition < getItemCount()) {
                    notifyItemChanged(playingPosition, "updateState");
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((QueueViewHolder) viewHolder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
            bindPayloads((QueueViewHolder) viewHolder, position, payloads);
        }
    }
}
