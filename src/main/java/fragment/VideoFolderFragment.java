/*
 * Groups every video by its parent directory and lists the groups. loadData reads the videos and
 * buckets them in a case-insensitive TreeMap. It then sorts the buckets by the folder sort setting
 * and may reverse them. onDataLoaded swaps the result into the list the adapter reads, and a
 * media-changed event repeats the load. Each row builds a MediaSet from its path for its tap and
 * long-press actions.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.base.VideoBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.billing.MenuDialogs;
import base.BaseFragment;
import bus.EventBus;
import bus.Subscribe;
import event.EventMessage;
import free.mediaplayer.mp3.audio.music.R;
import helper.MediaSetHelper;
import loader.MediaLoader;
import menu.MoreMenuHost;
import settings.AppSettings;
import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;
import util.ViewUtil;

/**
 * The video library's folders (by path), each with its number of videos and its first video's
 * frame. A tap opens the folder's videos (FolderVideoActivity); a long press, the folder menu.
 */
public class VideoFolderFragment extends BaseFragment implements MoreMenuHost {
    /** Each folder's path with its videos, by path. */
    private final List<Map.Entry<String, List<MediaItem>>> folders = new ArrayList<>();
    /**
     * An anonymous adapter over folders, so that list must only change together with a notify
     * call, as onDataLoaded does.
     */
    private RecyclerView.Adapter<FolderHolder> adapter;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_list;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<FolderHolder>() {
            @NonNull
            @Override
            public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_list, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
                holder.bind(folders.get(position));
            }

            @Override
            public int getItemCount() {
                return folders.size();
            }
        };
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.video_empty);
        // Registered only while the view exists; onDestroyView undoes it.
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
        // Keys ignore case, so two paths that differ only in letter case share one bucket, kept
        // under the spelling seen first.
        TreeMap<String, List<MediaItem>> byFolder = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (MediaItem item : MediaLoader.loadMediaItems(1, null, true)) {
            String folder = new File(item.getPath()).getParent();
            // Each bucket is created with its first video, so no list in the map is ever empty;
            // bind and newest rely on that.
            if (!byFolder.containsKey(folder)) {
                byFolder.put(folder, new ArrayList<MediaItem>());
            }
            byFolder.get(folder).add(item);
        }
        List<Map.Entry<String, List<MediaItem>>> list = new ArrayList<>(byFolder.entrySet());
        final String sort = AppSettings.getInstance().getVideoFolderSort();
        // by name (a-z), newest video (newest first) or number of videos (most first)
        Collections.sort(list, new Comparator<Map.Entry<String, List<MediaItem>>>() {
            @Override
            public int compare(Map.Entry<String, List<MediaItem>> a, Map.Entry<String, List<MediaItem>> b) {
                if ("video_folder_amount".equals(sort)) {
                    // Sorts by count, largest first. With a folder of 3 as a and a folder of 5 as
                    // b, this gives 5 - 3 = 2, so the 5-video folder sorts first.
                    return b.getValue().size() - a.getValue().size();
                } else if ("video_folder_date".equals(sort)) {
                    // The arguments are swapped, so the folder with the most recently added video
                    // sorts first.
                    return Long.compare(newest(b.getValue()), newest(a.getValue()));
                }
                // Any other setting sorts by the last path segment only, ignoring case. /a/Movies
                // and /b/movies compare equal and keep the TreeMap's path order, because
                // Collections.sort is stable.
                return new File(a.getKey()).getName().compareToIgnoreCase(new File(b.getKey()).getName());
            }
        });
        // Applied after whichever of the three orders was used, flipping the whole list.
        if (AppSettings.getInstance().isVideoFolderSortReverse()) {
            Collections.reverse(list);
        }
        return list;
    }

    private static long newest(List<MediaItem> items) {
        // Starting from 0 means a folder whose dates are all 0 or below counts as 0.
        long newest = 0;
        for (MediaItem item : items) {
            newest = Math.max(newest, item.getDateAdded());
        }
        return newest;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        // The list is replaced wholesale, not merged, so folders that are now empty drop out.
        folders.clear();
        folders.addAll((List<Map.Entry<String, List<MediaItem>>>) result);
        adapter.notifyDataSetChanged();
        // The empty text shows exactly when no folder holds a video.
        ViewUtil.setVisible(emptyView, folders.isEmpty());
    }

    /** A video renamed, deleted or hidden: the folders are counted again. */
    @Subscribe
    public void onMediaChanged(EventMessage message) {
        if (message.isMediaChanged()) {
            loadData();
        }
    }

    @Override
    public void showMoreMenu(View anchor) {
        // Shares the video list's menu; true makes its sort entry open the folder sort dialog.
        VideoListFragment.showStyleMenu((VideoBaseActivity) getActivity(), anchor, true);
    }

    class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Rebuilt on each bind, so a recycled holder always acts on the folder it now shows.
         */
        private MediaSet set;

        FolderHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(Map.Entry<String, List<MediaItem>> folder) {
            // The row's name is read back from this set, not from the raw path key.
            set = new MediaSet(-6, folder.getKey());
            ((TextView) itemView.findViewById(R.id.video_item_title)).setText(set.getName());
            ((TextView) itemView.findViewById(R.id.video_item_duration)).setText(
                    getString(R.string.video_folder_count, folder.getValue().size()));
            // The frame comes from the first video in load order; that list is never empty, as
            // noted in loadData.
            ThumbnailLoader.load(itemView.findViewById(R.id.video_item_thumb), new ThumbnailRequest(folder.getValue().get(0))
                    .setPlaceholder(MediaSetHelper.getPlaceholder(true, false)));
        }

        @Override
        public void onClick(View v) {
            FolderVideoActivity.start(getActivity(), set);
        }

        @Override
        public boolean onLongClick(View v) {
            MenuDialogs.showMediaSetDialog((BaseActivity) getActivity(), set, v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
