/*
 * Loads a set's videos into VideoAdapter and handles taps on them. withArgs writes the arguments
 * into a Bundle, and onViewCreated reads them back, builds the adapter, registers on the event bus
 * and starts a load; onDataLoaded hands the items to the adapter. Permission and media-changed
 * events trigger a reload, and onResume redraws the rows. Subclasses change only the look, through
 * getItemLayoutId and createLayoutManager, and the static showStyleMenu also serves the folder
 * screen.
 */
package fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoSettingsActivity;
import com.prisario.video.activity.base.VideoBaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.billing.MenuDialogs;
import app.permission.PermissionManager;
import app.theme.ThemeManager;
import base.BaseFragment;
import bus.EventBus;
import bus.Subscribe;
import event.EventMessage;
import free.mediaplayer.mp3.audio.music.R;
import helper.IntentHelper;
import loader.MediaLoader;
import mediautil.MediaItemUtil;
import menu.MoreMenuHost;
import settings.AppSettings;
import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;
import util.DateUtil;
import util.ViewUtil;
import videoevent.VideoStyleChangedEvent;

/**
 * The videos of a set (all videos when none) as a list. A tap plays the video with the others as
 * the queue; in edit mode a tap selects it instead.
 */
public class VideoListFragment extends BaseFragment implements MoreMenuHost {
    /**
     * Public so hosts can read getItems and getSelectedItems. It is created in onViewCreated and
     * is null before that.
     */
    public VideoAdapter adapter;
    /**
     * Null means all videos; it is passed unchanged to MediaLoader.
     */
    protected MediaSet mediaSet;
    private TextView emptyView;

    /** editMode: taps select videos; selectIndex: the video selected at first (-1 none). */
    public static VideoListFragment newInstance(MediaSet set, boolean editMode, int selectIndex) {
        return withArgs(new VideoListFragment(), set, editMode, selectIndex);
    }

    /**
     * Generic so a subclass such as the grid gets back its own type. The keys written here must
     * match those read in onViewCreated.
     */
    protected static <T extends VideoListFragment> T withArgs(T fragment, MediaSet set, boolean editMode, int selectIndex) {
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        args.putBoolean("edit", editMode);
        args.putInt("select", selectIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_list;
    }

    /** The row layout of one video. */
    protected int getItemLayoutId() {
        return R.layout.video_item_list;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Without arguments, an empty Bundle gives a null set, edit mode off and, through the
        // default, no preselection.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mediaSet = args.getParcelable("set");
        // One adapter per view; it keeps its own selection across reloads.
        adapter = new VideoAdapter(args.getBoolean("edit"), args.getInt("select", -1));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.video_empty);
        // Undone in onDestroyView, so bus events only reach a fragment that has a view.
        EventBus.getInstance().register(this);
        loadData();
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected Object loadData(Object param) {
        return MediaLoader.loadMediaItems(1, mediaSet, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        adapter.setItems((List<MediaItem>) result);
        // Checked after setItems, so it reflects the list just loaded.
        ViewUtil.setVisible(emptyView, adapter.items.isEmpty());
        // The setting is read on each pass. The loop does not stop at a match, so with several
        // matches the list ends up at the last one.
        for (int i = 0; AppSettings.getInstance().isScrollToLastMedia() && i < adapter.items.size(); i++) {
            if (IntentHelper.isLastPlayed(adapter.items.get(i))) {
                ((RecyclerView) rootView.findViewById(R.id.recyclerView)).scrollToPosition(i);
            }
        }
    }

    /** Back from the player: the rows show anew which video was played last and how far. */
    @Override
    public void onResume() {
        super.onResume();
        // Rebinding is enough, since rows read the last-played mark and position from the items;
        // no reload is made.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onPermissionsChanged(PermissionManager.PermissionsChangedEvent event) {
        // Reloading after a permission change picks up videos the app could not read before.
        loadData();
    }

    /** Videos were hidden, shown again or deleted: the list is read again. */
    @Subscribe
    public void onMediaChanged(EventMessage event) {
        if (event.isMediaChanged()) {
            loadData();
        }
    }

    /** The toolbar's "more": switch between list, grid and folders. */
    @Override
    public void showMoreMenu(View anchor) {
        showStyleMenu((VideoBaseActivity) getActivity(), anchor, false);
    }

    /** The video library's styles: list (4) and grid (7) are kept in the settings; folders is not.
     * Also: select videos (1), the private videos (2), the video settings (5) and the sort order (6)
     * of the videos, or of the folders when folders is true. */
    static void showStyleMenu(final VideoBaseActivity activity, final View anchor, final boolean folders) {
        // All seven entries use order 0, so they appear in the order they are added.
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 4, 0, R.string.video_view_list);
        menu.getMenu().add(0, 7, 0, R.string.video_view_grid);
        menu.getMenu().add(0, 3, 0, R.string.video_view_folder);
        menu.getMenu().add(0, 1, 0, R.string.video_select);
        menu.getMenu().add(0, 2, 0, R.string.video_private_video);
        menu.getMenu().add(0, 6, 0, R.string.sort);
        menu.getMenu().add(0, 5, 0, R.string.settings);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 3) {
                    // The folder screen replaces this fragment; the style setting is not written
                    // for it.
                    activity.switchFragment(new VideoFolderFragment(), false);
                    return true;
                } else if (item.getItemId() == 1) {
                    // Opens the selection screen with nothing preselected.
                    VideoEditActivity.start(activity, new MediaSet(-1, null), -1);
                    return true;
                } else if (item.getItemId() == 2) {
                    HideVideoActivity.start(activity);
                    return true;
                } else if (item.getItemId() == 5) {
                    AndroidUtil.start(activity, VideoSettingsActivity.class);
                    return true;
                } else if (item.getItemId() == 6) {
                    // The sort entry opens a different dialog for folders than for videos.
                    if (folders) {
                        MenuDialogs.showPrimaryDialog(activity, anchor);
                    } else {
                        MenuDialogs.showSecondaryDialog(activity, anchor);
                    }
                    return true;
                }
                // Only list (4) and grid (7) reach here. They are stored and announced with a
                // VideoStyleChangedEvent, leaving the fragment switch to that event's listeners.
                AppSettings.getInstance().setVideoStyle(item.getItemId());
                EventBus.getInstance().post(new VideoStyleChangedEvent(item.getItemId()));
                return true;
            }
        });
        menu.show();
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        /**
         * Holds the shown videos; getItems hands out this list itself, not a copy.
         */
        private final List<MediaItem> items = new ArrayList<>();
        /**
         * A LinkedHashSet keeps the order of selection and ignores a second add of the same video.
         */
        private final Set<MediaItem> selected = new LinkedHashSet<>();
        private final boolean editMode;
        /**
         * Used once: it is set to -1 after use, so later reloads do not select that video again.
         */
        private int selectIndex;

        VideoAdapter(boolean editMode, int selectIndex) {
            this.editMode = editMode;
            this.selectIndex = selectIndex;
        }

        void setItems(List<MediaItem> list) {
            items.clear();
            items.addAll(list);
            // Drops the selections of videos that are gone, matched by equals, and keeps the rest,
            // so a reload does not clear the user's picks.
            selected.retainAll(list);
            // With selectIndex 2 and five items, the third video is selected. An index beyond the
            // list is kept for a later load.
            if (selectIndex >= 0 && selectIndex < items.size()) {
                selected.add(items.get(selectIndex));
                selectIndex = -1;
            }
            notifyDataSetChanged();
        }

        public List<MediaItem> getItems() {
            return items;
        }

        public List<MediaItem> getSelectedItems() {
            // A copy in selection order, so callers can change it without touching the adapter.
            return new ArrayList<>(selected);
        }

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout comes from the fragment, so the grid subclass gets its own cells.
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            MediaItem item = items.get(position);
            holder.item = item;
            holder.title.setText(MediaItemUtil.getDisplayName(item));
            // Holders are reused, so the unmarked colours saved in the holder must be restored;
            // otherwise a recycled row would keep the highlight.
            holder.title.setTextColor(AppSettings.getInstance().isMarkLastMedia() && IntentHelper.isLastPlayed(item)
                    ? ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getHighlightColor()) : holder.titleColors);
            // The page shows how far the videos played lately were watched.
            int played = item.getLastPlayPosition();
            // An integer percent, shown only when the setting is on and both numbers are positive,
            // which also avoids dividing by zero. For example, 45000 played of 180000 gives
            // 4500000 / 180000 = 25, shown as "  25%".
            holder.duration.setText(DateUtil.formatTime(item.getDuration()) + (AppSettings.getInstance().isRecentPlayOnPage()
                    && played > 0 && item.getDuration() > 0 ? "  " + played * 100 / item.getDuration() + "%" : ""));
            // Activated marks a selected row. It is set on every bind because the holder may have
            // shown another video before.
            holder.itemView.setActivated(selected.contains(item));
            ThumbnailLoader.load(holder.thumb, new ThumbnailRequest(item).setPlaceholder(R.drawable.default_pic_v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void onClick(VideoHolder holder) {
            if (!editMode) {
                // The whole loaded list is passed along with the tapped video, to become the
                // queue.
                VideoPlayOpener.doVideoItemClicked(getActivity(), items, holder.item);
            } else if (!selected.remove(holder.item)) {
                // Reached when remove found nothing, meaning the video was not selected; the
                // single remove call both tests and unselects.
                selected.add(holder.item);
                holder.itemView.setActivated(true);
            } else {
                holder.itemView.setActivated(false);
            }
            // In edit mode the host must be VideoEditActivity; the cast fails for any other
            // activity.
            if (editMode) {
                ((VideoEditActivity) getActivity()).setSelectedCountTitle(selected.size());
            }
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;
        final TextView title;
        /** The title's colours while it is not marked. */
        final ColorStateList titleColors;
        final TextView duration;
        /**
         * Set on each bind; the tap handler reads it to know which video the row shows now.
         */
        MediaItem item;

        VideoHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.video_item_thumb);
            title = view.findViewById(R.id.video_item_title);
            // Read once at creation, before any bind can highlight the title.
            titleColors = title.getTextColors();
            duration = view.findViewById(R.id.video_item_duration);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Delegates to the adapter, which owns the items and the selection.
            adapter.onClick(this);
        }
    }
}
