/*
 * Lists videos loaded through MediaLoader.getRecycledMedia(1) and lets the user select some of
 * them to restore or delete. loadData() runs the loadData(Object) override, and onDataLoaded
 * stores the result, toggles the empty view and redraws. Row clicks, the select-all button and a
 * finished restore all change selectedVideos and then call updateSelectionTitle, which sets the
 * toolbar title and select-all state and rebinds the rows. Restore works on a copy of the
 * selection on a TaskExecutor thread and posts the clearing back to the UI thread.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.video.activity.base.VideoBaseActivity;

import db.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import helper.MediaSetHelper;

import util.DateUtil;
import mediautil.MediaItemUtil;

import util.ViewUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ColorStateUtil;

import bus.Subscribe;

import app.ui.EmptyStateView;

import app.video.VideoActionHelper;

import com.lb.library.ListUtil;

import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;

import util.CornerUtils;

import skin.SkinAttributes;
import skin.ThemeColors;
import app.theme.ThemeManager;

import event.EventMessage;

import loader.MediaLoader;

import app.sleep.PlayerManager;

import app.billing.MenuDialogs;

import app.theme.DividerStyles;

import free.mediaplayer.mp3.audio.music.R;

public class ActivityRecoverVideo extends VideoBaseActivity implements View.OnClickListener {

    /**
     * Latest loaded list, replaced as a whole on each load; the adapter reads it directly for
     * count and positions.
     */
    private List videos;
    public VideoAdapter adapter;
    private EmptyStateView emptyState;
    private MusicRecyclerView recyclerView;
    private ImageView selectAllButton;
    private Toolbar toolbar;
    /**
     * Selection survives reloads and is checked with contains/remove, so it depends on MediaItem
     * equality rather than on identity with the items in the current list.
     */
    private final List selectedVideos = new ArrayList<MediaItem>();

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        VideoAdapter videoAdapter = new VideoAdapter();
        adapter = videoAdapter;
        recyclerView.setAdapter(videoAdapter);
    }

    private void restoreSelectedVideos() {
        // Works on a snapshot so the background loop is not affected by clicks that change
        // selectedVideos on the UI thread meanwhile.
        final List toRestore = new ArrayList<MediaItem>(selectedVideos);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each snapshot item gets status 1 before the whole list is handed to MediaLoader.
                int i = 0;
                while (i < toRestore.size()) {
                    ((MediaItem) toRestore.get(i)).setStatus(1);
                    i++;
                }
                MediaLoader.deleteMediaItems(toRestore);
                // The playlist is refreshed and the list reloaded, both from the worker thread,
                // before the selection is cleared.
                PlayerManager.getInstance().refreshPlaylist();
                loadData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and the title update are posted to the UI thread because
                        // updateSelectionTitle touches views and the adapter.
                        selectedVideos.clear();
                        updateSelectionTitle(ListUtil.size(selectedVideos));
                    }
                });
            }
        });
    }

    /**
     * count is the selection count. 0 shows the default title and 1 the singular string. Above that
     * the plural string gets the count, e.g. 3 gives video_select_videos with 3.
     */
    private void updateSelectionTitle(int count) {
        if (count == 0) {
            this.toolbar.setTitle(getResources().getString(R.string.video_setting_manage_delete_video));
        } else if (count == 1) {
            this.toolbar.setTitle(getResources().getString(R.string.video_select_video, 1));
        } else {
            this.toolbar.setTitle(getResources().getString(R.string.video_select_videos, Integer.valueOf(count)));
        }
        // All-selected only when the list is non-empty and the counts match: 5 videos with 5
        // selected gives true, while 0 videos with 0 selected gives false. Only the counts are
        // compared, not which items are selected.
        int size = ListUtil.size(this.videos);
        boolean allSelected = true;
        if (size <= 0 || count != size) {
            allSelected = false;
        }
        this.selectAllButton.setSelected(allSelected);
        // Rebinds every row so each selector redraws from selectedVideos.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(Object event) {
        // Any EventMessage here drops the whole selection before reloading, unlike
        // onMusicListChanged, which only reloads and keeps the selection.
        if (event instanceof EventMessage) {
            this.selectedVideos.clear();
            updateSelectionTitle(ListUtil.size(this.selectedVideos));
            loadData();
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.setPadding(view.findViewById(R.id.status_bar_space));
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ImageView imageView = (ImageView) view.findViewById(R.id.menu_select_all);
        this.selectAllButton = imageView;
        imageView.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);
        this.recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView();
        // Created after the RecyclerView is set up, because onDataLoaded shows or hides it over
        // that view.
        this.emptyState = new EmptyStateView(this.recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        this.emptyState.setEmptyImage(R.drawable.video_list_empty);
        this.emptyState.setEmptyText(getString(R.string.video_no_video_file_tips_main));
        // Starts the first load; the list stays empty until onDataLoaded fills videos.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_recover_video;
    }

    @Override
    protected Object loadData(Object param) {
        // The param is ignored; every load asks for the same recycled-media query.
        return MediaLoader.getRecycledMedia(1);
    }

    @Override
    public void onClick(View view) {
        // Select-all toggles: if the button was already selected, clearing leaves nothing
        // selected; otherwise every loaded video is added. It does nothing while the list is
        // empty.
        if (view.getId() == R.id.menu_select_all) {
            if (!ListUtil.isEmpty(this.videos)) {
                this.selectedVideos.clear();
                if (!this.selectAllButton.isSelected()) {
                    this.selectedVideos.addAll(this.videos);
                }
                updateSelectionTitle(ListUtil.size(this.selectedVideos));
            }
        } else if (view.getId() == R.id.btn_delete && !ListUtil.isEmpty(this.selectedVideos)) {
            // Passes the live selectedVideos list itself, unlike restore, which copies it first.
            VideoActionHelper.delete(this, this.selectedVideos);
        } else if (view.getId() == R.id.btn_restore && !ListUtil.isEmpty(this.selectedVideos)) {
            restoreSelectedVideos();
        }
    }

    @Subscribe
    public void onMusicListChanged(EventMessage eventMessage) {
        // Reloads only for media changes; the current selection is kept and re-checked against the
        // new size in onDataLoaded.
        if (eventMessage.isMediaChanged()) {
            loadData();
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Styles views tagged "deleteButton" and "restoreButton" from the skin's dark flag and
        // accent color. Other tags go to the superclass, and both handled tags return true even
        // when the view is not a TextView.
        if ("deleteButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.isDarkSkin() ? -570425344 : -855638017);
                ViewUtil.setBackground(view, DrawableUtils.createRoundRect(skinAttributes.isDarkSkin() ? 218103808 : 234881023, ThemeColors.getColor(skinAttributes.isDarkSkin()), 1000.0f));
            }
        } else if (!"restoreButton".equals(tag)) {
            return super.applySkin(skinAttributes, tag, view);
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
                int accentColor = skinAttributes.getAccentColor();
                int color = ThemeColors.getColor(false);
                ViewUtil.setBackground(view, DrawableUtils.createRoundRect(accentColor, color, 1000.0f));
            }
        }
        return true;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // result is the list returned by loadData(Object).
        List list = (List) result;
        this.videos = list;
        if (ListUtil.isEmpty(list)) {
            this.emptyState.show();
        } else {
            this.emptyState.hide();
        }
        this.adapter.notifyDataSetChanged();
        // The selection is kept across reloads, so the title and select-all state are recomputed
        // against the new list size.
        updateSelectionTitle(ListUtil.size(this.selectedVideos));
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        ImageView imageView = this.selectAllButton;
        // Null-checked because the theme can be applied before initView has assigned the button.
        if (imageView != null) {
            ImageViewCompat.setImageTintList(imageView, ColorStateUtil.createColorStateList(skinAttributes.getPrimaryColor(), skinAttributes.getAccentColor()));
        }
        ThemeManager.getInstance().setSkinTag(this.recyclerView, DividerStyles.DEFAULT, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Row for one video. The selector is shown and the more button hidden, so tapping the row or
     * the selector toggles the row's membership in selectedVideos.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MediaItem item;
        TextView nameView;
        TextView dateView;
        TextView durationView;
        TextView sizeView;
        ImageView frameView;
        ImageView moreButton;
        ImageView selectorView;
        View percentLayout;

        public VideoViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tv_video_name);
            this.dateView = (TextView) view.findViewById(R.id.tv_video_date);
            this.durationView = (TextView) view.findViewById(R.id.tv_video_time);
            this.sizeView = (TextView) view.findViewById(R.id.tv_video_size);
            this.frameView = (ImageView) view.findViewById(R.id.image_video_frame);
            this.moreButton = (ImageView) view.findViewById(R.id.image_more);
            this.selectorView = (ImageView) view.findViewById(R.id.image_video_selector);
            this.selectorView.setOnClickListener(this);
            view.setOnClickListener(this);
            this.percentLayout = view.findViewById(R.id.ll_percent);
            // Routes this row's tagged views through the activity's applySkin.
            ThemeManager.getInstance().applySkin(view, ActivityRecoverVideo.this);
            int smallSpacing = MenuDialogs.getSmallSpacing(ActivityRecoverVideo.this);
            // A radius is set only when the spacing is positive; otherwise the frame keeps its
            // default corners.
            if (smallSpacing > 0) {
                CornerUtils.setCornerRadius(this.frameView, smallSpacing);
            }
        }

        public void bind(MediaItem mediaItem) {
            this.item = mediaItem;
            this.moreButton.setVisibility(View.GONE);
            this.selectorView.setVisibility(View.VISIBLE);
            // The checkbox state comes only from membership in selectedVideos, which onClick later
            // reads back.
            this.selectorView.setSelected(selectedVideos.contains(mediaItem));
            // An empty title shows the "unknown" string; otherwise the display name from
            // MediaItemUtil is used.
            this.nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.video_unknown) : MediaItemUtil.getDisplayName(mediaItem));
            this.percentLayout.setVisibility(View.GONE);
            // A duration of zero or less shows "unknown" instead of a formatted time.
            if (mediaItem.getDuration() <= 0) {
                this.durationView.setText(getString(R.string.video_unknown));
            } else {
                this.durationView.setText(DateUtil.formatTime(mediaItem.getDuration()));
            }
            // INVISIBLE hides the size but keeps its layout space, so the row does not reflow.
            this.sizeView.setVisibility(View.INVISIBLE);
            if (mediaItem.getDateAdded() <= 0) {
                this.dateView.setText(getString(R.string.video_unknown));
            } else {
                this.dateView.setText(DateUtil.format(mediaItem.getDateAdded(), "yyyy-MM-dd"));
            }
            ThumbnailLoader.load(this.frameView, new ThumbnailRequest(mediaItem).setOptions(MediaSetHelper.getThumbnailOptions(false, false)));
        }

        @Override
        public void onClick(View view) {
            // Toggles based on the selector's drawn state, which bind set from selectedVideos. The
            // notifyDataSetChanged in updateSelectionTitle keeps the two in step after each click.
            if (this.selectorView.isSelected()) {
                selectedVideos.remove(this.item);
            } else {
                selectedVideos.add(this.item);
            }
            ActivityRecoverVideo activity = ActivityRecoverVideo.this;
            activity.updateSelectionTitle(ListUtil.size(activity.selectedVideos));
        }
    }


    /**
     * Has no list of its own and reads the outer videos field, so it must be notified whenever
     * that field is replaced.
     */
    public class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return ListUtil.size(videos);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVideo((VideoViewHolder) holder, position);
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new VideoViewHolder(getLayoutInflater().inflate(R.layout.video_fragment_video_item, viewGroup, false));
        }

        public void bindVideo(VideoViewHolder videoViewHolder, int position) {
            // Assumes every entry in videos is a MediaItem; any other type would throw a
            // ClassCastException here.
            videoViewHolder.bind((MediaItem) videos.get(position));
        }
    }
}
