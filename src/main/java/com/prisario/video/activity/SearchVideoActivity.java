/*
 * Shows the videos from one media set and narrows them by title as the user types in a search
 * field placed in the toolbar. initData builds the media set; loadData(Object) fetches its items,
 * and onDataLoaded copies them into allItems and re-runs the current query. onQueryTextChange
 * fills searchResults and hands that list to the adapter. The adapter draws every row with one of
 * three holder kinds, chosen by the view type stored in settings. Each holder highlights the
 * keyword in the title and opens either an item menu or playback when tapped. Bus events reload
 * the data, and theme changes recolour the dividers and redraw the rows.
 */
package com.prisario.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bus.Subscribe;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.recycle.VideoRecyclerView;
import com.lb.library.AndroidUtil;

import decoration.ListDividerDecoration;

import app.billing.MenuDialogs;

import event.EventMessage;
import events.VideoSubtitleEvent;

import free.mediaplayer.mp3.audio.music.R;

import settings.AppSettings;
import helper.MediaSetHelper;
import helper.SubtitleFormatter;

import util.CornerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import loader.MediaLoader;

import mediautil.MediaItemUtil;
import android.text.format.Formatter;

import app.sleep.PlayerManager;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;

import util.DateUtil;
import util.DensityUtils;
import util.DeviceUtil;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtil;

public class SearchVideoActivity extends VideoBaseActivity implements SearchView.OnQueryTextListener {
    private VideoRecyclerView recyclerView;
    private View emptyView;
    private ResultAdapter adapter;
    private ListDividerDecoration dividerDecoration;
    /**
     * Lower-cased query shared by the filter and by the title highlighting in the holders; it is
     * set to "" when the query is empty.
     */
    private String searchKeyword;
    /**
     * Rows currently shown once a query has run; the adapter holds this same list object, so
     * refilling it changes what the adapter shows.
     */
    private final List<MediaItem> searchResults = new ArrayList<>();
    /**
     * Every item from the last load, kept whole so each new query filters from the full set.
     */
    private final List<MediaItem> allItems = new ArrayList<>();
    private SearchView searchView;
    private MediaSet mediaSet;
    /**
     * Remembers the item whose more button opened the menu.
     */
    private MediaItem selectedItem;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_list_search;
    }

    @Override
    protected void initView(View root, Bundle bundle) {
        StatusBarUtil.setupStatusBarSpace(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.getEditText().setHint(R.string.video_scan_keyword);
        // Focus and the soft keyboard are requested 100 ms later, so they run after the immediate
        // hideSoftInput below and the keyboard ends up shown.
        searchView.postDelayed(() -> {
            View v = searchView.getEditText();
            v.requestFocus();
            KeyboardUtil.showSoftInput(v, SearchVideoActivity.this);
        }, 100);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the search view fills the toolbar's
        // width.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -2);
        toolbar.addView(searchView, layoutParams);
        KeyboardUtil.hideSoftInput(searchView.getEditText(), this);

        recyclerView = findViewById(R.id.recyclerview);
        // A 1 dp divider in the same translucent colour that onThemeChanged uses for dark themes.
        dividerDecoration = new ListDividerDecoration(DensityUtils.dp2px(this, 1.0f), 0x0DF4F4F4);
        emptyView = findViewById(R.id.layout_list_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.video_no_search_result_tips);
        adapter = new ResultAdapter(LayoutInflater.from(this));
        // Until the first load finishes, the adapter shows the full, still empty, list.
        adapter.setItems(allItems);
        // The layout manager and adapter view type are set before the adapter is attached.
        updateSpanCount(AppSettings.getInstance().getVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        loadData();
    }

    /**
     * Applies the view type to both the adapter and a new layout manager. Type 0 is a grid: a
     * phone in portrait gets 2 columns, and a tablet or any landscape screen gets 3. Every other
     * type uses a single column.
     */
    public void updateSpanCount(int viewType, Configuration configuration) {
        if (recyclerView != null) {
            GridLayoutManager manager;
            if (viewType == 0) {
                // Grid mode shows more columns on large screens or in landscape
                int spanCount = !DeviceUtil.isTablet(this) && configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ? 2 : 3;
                manager = new GridLayoutManager(this, spanCount);
            } else {
                manager = new GridLayoutManager(this, 1);
            }
            adapter.setViewType(viewType);
            recyclerView.setLayoutManager(manager);
        }
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // The media set is built before delegating, because it feeds the loader, the item menu and
        // the playback call.
        mediaSet = MediaSetHelper.createMediaSet(this, 1);
        return super.initData(bundle);
    }

    @Override
    protected void loadData() {
        // Detaches the empty view while a reload is running. onDataLoaded reattaches it once
        // results exist, so the "no result" text does not show during loading.
        if (recyclerView != null) recyclerView.setEmptyView(null);
        super.loadData();
    }

    @Override
    protected Object loadData(Object object) {
        return MediaLoader.loadMediaItems(1, mediaSet, true);
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        if (adapter != null) {
            @SuppressWarnings("unchecked")
            List<MediaItem> items = (List<MediaItem>) data;
            allItems.clear();
            allItems.addAll(items);
            // Re-applies the current keyword so a reload caused by a bus event keeps the user's
            // filter.
            onQueryTextChange(searchKeyword);
            recyclerView.setEmptyView(emptyView);
            // The divider is removed before it is added so it is never attached twice across
            // reloads.
            recyclerView.removeItemDecoration(dividerDecoration);
            dividerDecoration.setShowLastDivider(false);
            recyclerView.addItemDecoration(dividerDecoration);
        }
        super.onDataLoaded(object, data);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query shows every loaded item.
        if (StringUtil.isEmpty(newText)) {
            searchKeyword = "";
            searchResults.clear();
            searchResults.addAll(allItems);
        } else {
            // Matching is a substring test on lower-cased text. For example, typing "Cat" keeps a
            // title "My cat clip" and drops one with no title at all.
            searchKeyword = newText.toLowerCase(Locale.ENGLISH);
            searchResults.clear();
            for (MediaItem item : allItems) {
                String title = item.getTitle();
                if (title != null && title.toLowerCase(Locale.CHINA).contains(searchKeyword))
                    searchResults.add(item);
            }
        }
        if (adapter != null) {
            // setItems calls notifyDataSetChanged, so the list is redrawn after every keystroke.
            adapter.setItems(searchResults);
        }
        // Returning false leaves the search view's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtil.hideSoftInput(searchView.getEditText(), this);
        return false;
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideSoftInput(searchView.getEditText(), this);
        // The keyboard is hidden before the activity closes.
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recomputes the column count from the current resources, so rotating a phone switches the
        // grid between 2 and 3 columns.
        updateSpanCount(AppSettings.getInstance().getVideoViewType(), getResources().getConfiguration());
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        if (adapter != null) {
            // Light themes get an opaque light-grey divider and dark themes a nearly transparent
            // one; the decoration is removed and re-added so the new colour is drawn.
            if (ThemeManager.getInstance().getCurrentTheme().isLight()) {
                recyclerView.removeItemDecoration(dividerDecoration);
                dividerDecoration.setDividerColor(0xFFF4F4F4);
                recyclerView.addItemDecoration(dividerDecoration);
            } else {
                recyclerView.removeItemDecoration(dividerDecoration);
                dividerDecoration.setDividerColor(0x0DF4F4F4);
                recyclerView.addItemDecoration(dividerDecoration);
            }
            // Rebinding every row picks up the new accent colour used for keyword highlighting.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onMediaQueueChanged(EventMessage eventMessage) {
        // Only media changes trigger a reload; other queue messages are ignored.
        if (eventMessage.isMediaChanged()) {
            loadData();
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleEvent event) {
        loadData();
    }

    /**
     * Keeps a reference to whichever list it is given. Every row reports the same view type, taken
     * from the value last passed in by updateSpanCount.
     */
    private class ResultAdapter extends RecyclerView.Adapter {
        private List<MediaItem> items;
        private int viewType;
        private LayoutInflater inflater;

        public ResultAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a copy, so the list given to playback is not changed when later keystrokes
         * refill searchResults.
         */
        public List<MediaItem> getItems() {
            List<MediaItem> list = new ArrayList<>();
            if (this.items != null) list.addAll(this.items);
            return list;
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public long getItemId(int position) {
            if (items.size() == 0) {
                return position;
            }
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaItem item = items.get(position);
            ((BaseVideoHolder) holder).bind(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gets the grid thumbnail row and type 1 the row with a date. Any other type
            // gets the full-name row with a progress bar.
            if (viewType == 0) {
                return new ThumbnailVideoHolder(inflater.inflate(R.layout.video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new DateVideoHolder(inflater.inflate(R.layout.video_fragment_video_item, parent, false));
            } else {
                return new PercentVideoHolder(inflater.inflate(R.layout.video_list_item_full_name, parent, false));
            }
        }
    }

    /**
     * Looks up the views that all three row layouts share. Both the whole row and the more button
     * route to onClick, which tells them apart by the clicked view.
     */
    private abstract class BaseVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView moreImage;
        TextView nameText;
        TextView timeText;
        MediaItem item;
        TextView flagText;

        public BaseVideoHolder(View view) {
            super(view);
            this.moreImage = view.findViewById(R.id.image_more);
            this.nameText = view.findViewById(R.id.tv_video_name);
            this.timeText = view.findViewById(R.id.tv_video_time);
            this.flagText = view.findViewById(R.id.tv_recent_add_flag);
            this.moreImage.setOnClickListener(this);
            view.setOnClickListener(this);
            // Applies the current skin to the new row once, when it is created.
            ThemeManager.getInstance().applySkin(view, SearchVideoActivity.this);
        }

        void bind(MediaItem item) {
            this.item = item;
            // The emptiness test uses the raw title, while the text shown comes from the display
            // name, with the keyword marked in the theme's accent colour.
            if (TextUtils.isEmpty(item.getTitle())) {
                nameText.setText(getString(R.string.video_unknown));
            } else {
                // Highlight the search keyword in the title
                nameText.setText(SubtitleFormatter.highlightKeyword(MediaItemUtil.getDisplayName(item), searchKeyword,
                        ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
            }
            if (item.getDuration() <= 0) {
                timeText.setText(getString(R.string.video_unknown));
            } else {
                timeText.setText(DateUtil.formatTime(item.getDuration()));
            }
            flagText.setVisibility(MediaItemUtil.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == moreImage) {
                selectedItem = item;
                // The menu receives the filtered list and the media set along with the tapped
                // item.
                MenuDialogs.showMediaItemDialog(SearchVideoActivity.this, mediaSet, searchResults, item, 3, v);
            } else {
                // Sets the current media set for this item, then starts playback with a snapshot
                // of the rows now shown.
                PlayerManager.getInstance().setCurrentMediaSet(MediaItemUtil.resolveMediaSet(mediaSet, item));
                VideoPlayOpener.doVideoItemClicked(SearchVideoActivity.this, adapter.getItems(), item);
            }
        }
    }

    private class PercentVideoHolder extends BaseVideoHolder {
        SeekBar progressBar;
        TextView percentText;
        View percentLayout;

        public PercentVideoHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.percentText = view.findViewById(R.id.percent);
            this.percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            // Progress shows only when the duration and the last play position are both positive
            // and the setting is on. For example, a position of 30000 and a duration of 120000
            // give 30000*100/120000 = 25, shown as "25%"; integer division drops any fraction.
            if (item.getDuration() > 0 && item.getLastPlayPosition() > 0 && AppSettings.getInstance().isShowPlayProgress()) {
                int position = item.getLastPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                // INVISIBLE rather than GONE keeps the row height the same whether or not progress
                // is shown.
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // The shared title, time and flag fields are bound after the progress bar.
            super.bind(item);
        }
    }

    private class ThumbnailVideoHolder extends BaseVideoHolder {
        TextView sizeText;
        SeekBar progressBar;
        TextView percentText;
        View percentLayout;
        ImageView moreImage;
        ImageView frameImage;

        public ThumbnailVideoHolder(View view) {
            super(view);
            this.sizeText = view.findViewById(R.id.tv_video_size);
            this.moreImage = view.findViewById(R.id.image_more);
            this.frameImage = view.findViewById(R.id.image_video_frame);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.percentText = view.findViewById(R.id.percent);
            this.percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            this.item = item;
            // A size of zero or less shows the "unknown" text instead of a formatted size such as
            // "1.2 MB".
            if (item.getSize() > 0) {
                sizeText.setText(Formatter.formatFileSize(SearchVideoActivity.this, item.getSize()));
            } else {
                sizeText.setText(getString(R.string.video_unknown));
            }
            if (item.getDuration() > 0 && item.getLastPlayPosition() > 0 && AppSettings.getInstance().isShowPlayProgress()) {
                int position = item.getLastPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // Loads the item's thumbnail into the frame, with a placeholder shown until it
            // arrives.
            ThumbnailRequest request = new ThumbnailRequest(item).setPlaceholder(MediaSetHelper.getPlaceholder(false, false));
            ThumbnailLoader.load(frameImage, request);
            // The skin is refreshed on every bind, because recycled rows may have been drawn under
            // an earlier theme.
            ThemeManager.getInstance().refreshSkin(itemView);
        }
    }

    private class DateVideoHolder extends BaseVideoHolder {
        TextView dateText;
        TextView sizeText;
        SeekBar progressBar;
        TextView percentText;
        View percentLayout;
        ImageView moreImage;
        ImageView frameImage;

        public DateVideoHolder(View view) {
            super(view);
            this.dateText = view.findViewById(R.id.tv_video_date);
            this.sizeText = view.findViewById(R.id.tv_video_size);
            this.moreImage = view.findViewById(R.id.image_more);
            this.frameImage = view.findViewById(R.id.image_video_frame);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.percentText = view.findViewById(R.id.percent);
            this.percentLayout = view.findViewById(R.id.ll_percent);
            // Rounds the thumbnail corners only when the spacing value is positive.
            int spacing = MenuDialogs.getSmallSpacing(view.getContext());
            if (spacing > 0) {
                CornerUtils.setCornerRadius(frameImage, spacing);
            }
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            if (item.getSize() > 0) {
                sizeText.setText(Formatter.formatFileSize(SearchVideoActivity.this, item.getSize()));
            } else {
                sizeText.setText(getString(R.string.video_unknown));
            }
            // A date of zero or less shows "unknown"; otherwise it is formatted as year-month-day,
            // such as "2020-01-31".
            if (item.getDate() <= 0) {
                dateText.setText(getString(R.string.video_unknown));
            } else {
                dateText.setText(DateUtil.format(item.getDate(), "yyyy-MM-dd"));
            }
            if (item.getDuration() > 0 && item.getLastPlayPosition() > 0 && AppSettings.getInstance().isShowPlayProgress()) {
                int position = item.getLastPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            ThumbnailRequest request = new ThumbnailRequest(item).setPlaceholder(MediaSetHelper.getPlaceholder(false, false));
            ThumbnailLoader.load(frameImage, request);
            ThemeManager.getInstance().refreshSkin(itemView);
        }
    }
}
