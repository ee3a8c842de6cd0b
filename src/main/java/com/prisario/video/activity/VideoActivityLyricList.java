/*
 * Lists candidate subtitle or lyric files for a media item and lets the user pick one, filter them
 * by title or open the folder browser. loadData reads the spinner selection, shows a waiting
 * dialog and runs LyricLoader on TaskExecutor. Position 0 finds matching files and any other
 * position finds all, and the result goes to the adapter on the UI thread. The adapter keeps the
 * source list and a filtered copy; each text change or new source reruns a case-insensitive title
 * filter and updates the empty view and fast-scroll index. A tap stores the path and finishes with
 * result 1, a long-press opens LyricManager, and bus events finish or reload the screen.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.EmptyStateHelper;

import dialog.DialogHelper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;
import com.prisario.music.view.CustomSpinner;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.prisario.video.view.recycle.VideoRecyclerView;

import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import lyric.LyricLoader;

import java.util.ArrayList;
import java.util.List;

import subtitle.PlaybackHelper;

import helper.MediaSetHelper;
import helper.SubtitleFormatter;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import loading.LoadingDialog;

import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.StringUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import bus.Subscribe;

import subtitle.LyricManager;

/**
 * TextWatcher serves the search box and OnItemClickListener serves the search-mode spinner.
 */
public class VideoActivityLyricList extends VideoBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private EditText searchEdit;
    private VideoActivityLyricList.LyricListAdapter adapter;
    private FastScrollController indexHelper;

    private EmptyStateHelper emptyStateHelper;
    private MediaItem mediaItem;
    private Toolbar toolbar;
    private CustomSpinner searchSpinner;
    private boolean isMain;

    public static void launchForResult(Activity context, MediaItem mediaItem, boolean isMain) {
        Intent intent = new Intent(context, VideoActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        intent.putExtra("KEY_IS_MAIN", isMain);
        // Request code 13800; picking an entry finishes with result code 1.
        context.startActivityForResult(intent, 13800);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercased to match applyFilter, which lowercases each title. For example, typing "Eng"
        // filters on "eng" and keeps "English.srt". An empty box gives "", which every non-null
        // title contains.
        String filterText = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.applyFilter(filterText);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // mediaItem is dereferenced here, so this relies on initData having read a non-null item.
        toolbar.setTitle(mediaItem.isAudio() ? R.string.lyrics_selection : R.string.video_subtitles_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu item id is not checked, so every toolbar menu item opens the folder
                // browser.
                VideoActivityLyricBrowser.launch(VideoActivityLyricList.this, mediaItem);
                return true;
            }
        });
        VideoRecyclerView recyclerView = contentView.findViewById(R.id.video_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // applyFilter uses emptyStateHelper and indexHelper, so the first loadData call is left
        // until both exist at the end of this method.
        adapter = new VideoActivityLyricList.LyricListAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyStateHelper = new EmptyStateHelper(recyclerView,
                (LinearLayout) contentView.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setEmptyText(
                mediaItem.isAudio() ? R.string.no_lrc_1 : R.string.video_no_subtitles_found);
        searchEdit = contentView.findViewById(R.id.search_edit_text);
        searchEdit.setHint(
                mediaItem.isAudio() ? R.string.search_lyric : R.string.video_search_subtitle);
        searchEdit.addTextChangedListener(this);

        searchSpinner = (CustomSpinner) contentView.findViewById(R.id.main_info_spinner);
        searchSpinner.setEntriesResourceId(
                mediaItem.isAudio() ? R.array.search_lyric_array : R.array.video_search_subtitle_array);
        searchSpinner.setOnItemClickListener(this);

        VideoRecyclerIndexBar indexBar = contentView.findViewById(R.id.recyclerview_index);
        indexHelper = new FastScrollController(recyclerView, indexBar);
        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lyric_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
            isMain = getIntent().getBooleanExtra("KEY_IS_MAIN", false);
        }
        if (mediaItem == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Assumes initView ran and created indexHelper.
        indexHelper.release();
        // Dismisses the waiting dialog in case a load is still running when the screen is
        // destroyed.
        hideWaiting();
        super.onDestroy();
    }

    private class LyricListAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        /**
         * Final and refilled in place by applyFilter; it holds references to the same objects as
         * sourceList.
         */
        private final List filteredList;
        /**
         * Null until the first load completes; applyFilter treats null as an empty source.
         */
        private List sourceList;
        private String filterText;

        public LyricListAdapter(LayoutInflater inflater) {
            filterText = "";
            this.inflater = inflater;
            filteredList = new ArrayList<>();
        }

        public String getFilterText() {
            return filterText;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the filter changes the list.
            return position;
        }

        @Override
        public int getItemCount() {
            return filteredList != null ? filteredList.size() : 0;
        }

        public void bindItem(VideoActivityLyricList.LyricViewHolder holder, int position) {
            VideoSubtitleFile subtitleFile = (VideoSubtitleFile) filteredList.get(position);
            holder.titleText.setText(subtitleFile.getTitle());
            // Shows the title with the current filter text highlighted in the skin's theme color.
            holder.titleText.setText(SubtitleFormatter.highlightKeyword(subtitleFile.getTitle(), adapter.getFilterText(), ThemeManager.getInstance().getCurrentSkin().getThemeColor()));
            holder.artistText.setText(subtitleFile.getSummary());
            // Kept on the holder so click and long-click act on the file currently bound to this
            // row.
            holder.subtitleFile = subtitleFile;
            holder.albumImage.setImageResource(MediaSetHelper.getTypeIcon(subtitleFile.getType()));
        }

        @Override
        public VideoActivityLyricList.LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
            ThemeManager.getInstance().applySkin(view);
            return new VideoActivityLyricList.LyricViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoActivityLyricList.LyricViewHolder) holder, position);
        }

        public void setSourceList(List list) {
            sourceList = list;
            // Reapplies the current filter, so a reload keeps whatever the user has typed.
            applyFilter(filterText);
        }

        public void applyFilter(String filter) {
            filterText = filter;
            filteredList.clear();
            if (sourceList != null) {
                for (VideoSubtitleFile subtitleFile : (List<VideoSubtitleFile>) sourceList) {
                    // Entries with a null title never match, even for an empty filter. An empty
                    // filter matches every other title because contains("") is true.
                    if (subtitleFile.getTitle() != null && subtitleFile.getTitle().toLowerCase().contains(filter)) {
                        filteredList.add(subtitleFile);
                    }
                }
            }
            // A full refresh, since the filtered contents can change arbitrarily.
            notifyDataSetChanged();

            if (getItemCount() == 0) {
                emptyStateHelper.showEmpty();
            } else {
                emptyStateHelper.hideEmpty();
            }
            // The fast-scroll index is rebuilt from the filtered list so it matches what is shown.
            indexHelper.setItems(filteredList);
        }

    }

    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        VideoSubtitleFile subtitleFile;

        ImageView albumImage;
        TextView titleText;
        TextView artistText;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ThemeManager.getInstance().applySkin(itemView, VideoActivityLyricList.this);
        }

        @Override
        public void onClick(View view) {
            // finish does not stop this method, so the path is still written after the result is
            // set.
            setResult(1);
            finish();
            if (isMain) {
                PlaybackHelper.setLyricPath(mediaItem, subtitleFile.getPath());
            } else {
                PlaybackHelper.setLyricPath(mediaItem, subtitleFile.getPath());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Long-press opens a LyricManager dialog for this file; a later file change comes back
            // through onLyricFileChanged.
            LyricManager.newInstance(subtitleFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }

    @Override
    public boolean applySkin(SkinAttributes attrs, Object tag, View view) {
        if ("editTextBackground".equals(tag)) {
            // Rounded background with an 8dp radius: black at alpha 0x14 on light themes and white
            // at alpha 0x14 on dark ones.
            ViewUtil.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8.0F), attrs.isLightTheme() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("editText".equals(tag)) {
            EditTextStyle.setColors((EditText) view, attrs.getTextColor(), attrs.getThemeColor());
            return true;
        }
        return super.applySkin(attrs, tag, view);
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.LyricFinishedEvent event) {
        finish();
    }

    @Subscribe
    public void onLyricFileChanged(LyricManager.FileChangedEvent event) {
        // Keeps the media item pointing at its file when that exact path was replaced; the list is
        // reloaded either way.
        if (mediaItem.getLyricPath() != null && mediaItem.getLyricPath().equals(event.getOldPath())) {
            mediaItem.setLyricPath(event.getNewPath());
        }
        loadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the soft keyboard whenever the window loses focus.
        if (!hasFocus) KeyboardUtil.hideSoftInput(searchEdit, this);
    }

    @Override
    public void loadData() {
        // Read on the UI thread and captured before the work is queued. A later spinner change
        // starts a new load instead of altering this one.
        int position = searchSpinner.getSelection();
        showWaiting();
        Context c = getApplicationContext();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Position 0 uses findMatching for this item, and any other selection uses findAll
                // with the application context.
                List result = position == 0 ? LyricLoader.findMatching(mediaItem)
                        : LyricLoader.findAll(c, mediaItem);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed while the loader runs; skipping the update
                        // then avoids touching its views and adapter.
                        if (!isDestroyed()) {
                            hideWaiting();
                            VideoActivityLyricList.this.adapter.setSourceList(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long id) {
        // Changing the spinner's search mode triggers a fresh load with the new selection.
        loadData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void showWaiting() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    private void hideWaiting() {
        DialogHelper.dismiss();
    }
}
