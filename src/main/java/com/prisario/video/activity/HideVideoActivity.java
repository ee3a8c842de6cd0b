/*
 * Shows the list of hidden ("private") videos and refuses to show it until the lock check passes.
 * initView builds the toolbar, the floating controller fragment and the RecyclerView, then loads
 * the list from HideHelper. When onResume finds that lock verification is required, it opens
 * LockVerifyActivity, and onActivityResult either closes the screen or refreshes the list. When
 * the screen was opened with a list of items, a successful check hides those items and closes it.
 * The adapter uses one row style for every item, chosen from AppSettings: a grid, a detailed list
 * or a name-only row, and the layout manager is rebuilt whenever that style changes.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.recycle.VideoRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;
import settings.AppSettings;
import android.text.format.Formatter;
import lock.LockState;
import app.theme.DividerStyles;
import decoration.ListDividerDecoration;
import app.billing.MenuDialogs;
import playerevent.MediaDisplayChangedEvent;
import event.EventMessage;
import bus.Subscribe;
import fragment.VideoControllerFragment;
import free.mediaplayer.mp3.audio.music.R;
import java.util.ArrayList;
import java.util.List;
import helper.IntentHelper;
import helper.MediaSetHelper;
import app.media.HideHelper;
import app.sleep.PlayerManager;
import popup.MorePopup;
import util.CornerUtils;
import skin.SkinAttributes;
import app.theme.ThemeManager;
import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;
import app.dialog.builder.ThemeUtil;
import util.DateUtil;
import util.DeviceUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class HideVideoActivity extends VideoBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
  /**
   * Shows the empty view from initView whenever the adapter has no rows.
   */
  private VideoRecyclerView recyclerView;
  private VideoListAdapter adapter;
  private ListDividerDecoration divider;
  private GridLayoutManager layoutManager;
  /**
   * Created in initView with id -14 and not reassigned, so each view holder's id checks always
   * take the same branch.
   */
  private MediaSet mediaSet;
  private SwipeRefreshLayout refreshLayout;
  private MediaItem clickedItem;
  /**
   * Hosts VideoControllerFragment; onMediaDisplayChanged toggles its visibility.
   */
  private View mainControlContainer;

  public static void start(Context context) {
    startWithItems(context, null);
  }


  /**
   * A non-null items list is carried in the intent until a successful lock check in
   * onActivityResult hides those items. A null list, as passed by start, only shows the
   * hidden-video list.
   */
  public static void startWithItems(Context context, ArrayList<MediaItem> items) {
    Intent intent = new Intent(context, HideVideoActivity.class);
    intent.putParcelableArrayListExtra("key_video_item_list", items);
    context.startActivity(intent);
  }


  /**
   * Removes the divider before adding it again so the decoration is never attached twice. Its
   * color is switched between two values depending on whether the current theme is light.
   */
  public void updateDivider() {
    if (ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
      recyclerView.removeItemDecoration(divider);
      divider.setDividerColor(0xFFF4F4F4);
      recyclerView.addItemDecoration(divider);
    } else {
      recyclerView.removeItemDecoration(divider);
      divider.setDividerColor(0x0DF4F4F4);
      recyclerView.addItemDecoration(divider);
    }
  }

  /**
   * View type 0 is a grid with 3 columns on large screens or in landscape and 2 otherwise; any
   * other type is a single column. For example, a phone in portrait with type 0 gets 2 columns.
   * This does nothing before recyclerView exists, and it needs adapter to be created first, as
   * initView does.
   */
  public void updateLayoutManager(int viewType, Configuration configuration) {
    if (recyclerView != null) {
      switch (viewType) {
        case 0:
          int spanCount =
              DeviceUtil.isLargeScreen(HideVideoActivity.this)
                      || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                  ? 3
                  : 2;
          layoutManager = new GridLayoutManager(HideVideoActivity.this, spanCount);
          break;
        default:
          layoutManager = new GridLayoutManager(HideVideoActivity.this, 1);
          break;
      }
      // Every row shares this view type, so notifyDataSetChanged inside setViewType makes the
      // RecyclerView create holders of the new kind.
      adapter.setViewType(viewType);
      recyclerView.setLayoutManager(layoutManager);
      updateDivider();
    }
  }

  @Override
  public void onRefresh() {
    // The spinner is stopped at once rather than kept until the data arrives.
    refreshLayout.setRefreshing(false);
    loadData();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.video_activity_hide_video;
  }

  @Override
  protected void initView(View contentView, Bundle savedInstanceState) {
    StatusBarUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));

    Toolbar toolbar = contentView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(R.string.video_private_video);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        });

    toolbar.inflateMenu(R.menu.video_menu_activity_safe);
    toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
    ThemeUtil.applyToolbarStyle(toolbar);

    /*
     * 添加底部悬浮控制栏
     */
    mainControlContainer = findViewById(R.id.main_control_container);
    // On recreation the fragment manager restores the controller fragment itself, so adding it
    // again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(
              R.id.main_control_container,
              new VideoControllerFragment(),
              VideoControllerFragment.class.getSimpleName())
          .commit();
    }

    mediaSet = new MediaSet(-14);
    refreshLayout = contentView.findViewById(R.id.video_main_refresh);
    refreshLayout.setOnRefreshListener(this);

    // Banner广告
    BannerAdsContainer banner = findViewById(R.id.main_adv_banner_layout);
    // Ads are switched off on this screen whenever the banner layout is present.
    if (banner != null) {
      banner.setAdEnable(false);
    }

    //RecyclerView
    recyclerView = contentView.findViewById(R.id.recyclerview);
    // Starts with the theme's divider color; updateDivider, called from updateLayoutManager, then
    // replaces it with one of its two fixed colors.
    divider = new ListDividerDecoration(LinearLayout.VERTICAL,
        ThemeManager.getInstance().getCurrentTheme().getDividerColor());
    recyclerView.setEmptyView(contentView.findViewById(R.id.layout_list_empty));
    //RecyclerView Adapter
    adapter = new VideoListAdapter(getLayoutInflater());

    //设置LayoutManager
    updateLayoutManager(AppSettings.getInstance().getViewType(), getResources().getConfiguration());
    //设置Adapter
    recyclerView.setAdapter(adapter);
    //更新数据
    loadData();

    //控制fragment
    onMediaDisplayChanged(MediaDisplayChangedEvent.create(PlayerManager.getInstance().getMediaDisplay()));
  }

  @Subscribe
  public void mediaChange( EventMessage event) {
    // Reloads only for events that report a media change; other messages are ignored.
    if (event.isMediaChanged()) {
      loadData();
    }
  }



  /**
   * Supplies the hidden-video query to the base class's loading, which is started by the
   * no-argument loadData calls in this class.
   */
  @Override
  protected Object loadData(Object key) {
    return HideHelper.queryHiddenVideos();
  }

  @Override
  protected void onDataLoaded(Object key, Object result) {
    // The result is the list from queryHiddenVideos above; a null list leaves the adapter with
    // zero rows, since getItemCount relies on ListUtil.getSize.
    List<MediaItem> list = (List<MediaItem>) result;
    if (adapter != null) {
      adapter.setItems(list);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 3001 is the lock check started in onResume. If it is cancelled or fails, the screen
    // closes, so hidden videos are not shown without verification.
    if (requestCode == 3001) {
      if (resultCode != Activity.RESULT_OK) {
        AndroidUtil.end(this);
        return;
      }
      List<MediaItem> items = null;
      Intent intent = getIntent();
      if (intent != null) {
        items = getIntent().getParcelableArrayListExtra("key_video_item_list");
        // Clears the extra so a later successful check in the same activity refreshes the list
        // instead of hiding the same items again.
        getIntent().putParcelableArrayListExtra("key_video_item_list", null);
      }
      if (items != null) {
        // Items passed through startWithItems are hidden once the user has been verified, and the
        // screen then closes without showing the list.
        HideHelper.hide(this, items, 1, false);
        AndroidUtil.end(this);
        return;
      }
      onRefresh();
    } else if (requestCode == 3002) {
      if (resultCode == 12305) {
        AndroidUtil.end(this);
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.menu_more) {
      new MorePopup(HideVideoActivity.this, 6).show(v);
    }
  }

  @Subscribe
  public void onMediaDisplayChanged( MediaDisplayChangedEvent event) {
    int displayType = event.getMediaDisplay().getType();
    // Display type 3 hides the bottom controller; every other type shows it.
    boolean hideController = displayType == 3;
    ViewUtil.setVisible(mainControlContainer, !hideController);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked on every resume, not only at creation, so coming back to this screen can require
    // verification again.
    if (LockState.getInstance().isVerifyRequired()) {
      LockVerifyActivity.start(this, 3001);
    }
  }

  /**
   * Holds one view type for all rows instead of a type per item, so changing the style changes
   * every row at once.
   */
  public class VideoListAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List items;
    public int viewType;

    public VideoListAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    /**
     * Returns a copy, so the dialog and player that receive it cannot change the adapter's backing
     * list; with nothing loaded it returns an empty list.
     */
    private List getItems() {
      if (this.items != null) {
        return new ArrayList(this.items);
      }
      return new ArrayList();
    }

    public void setItems(List items) {
      this.items = items;
      notifyDataSetChanged();
    }

    public void setViewType(int viewType) {
      this.viewType = viewType;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return ListUtil.getSize(items);
    }

    @Override
    public int getItemViewType(int position) {
      return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Dispatch follows the same mapping as onCreateViewHolder: 1 is the detailed list row, 0 is
      // the grid cell and any other value is the name-only row.
      MediaItem video = (MediaItem) items.get(position);
      if (holder.getItemViewType() == 1) {
        ((ListViewHolder) holder).bind(video);
      } else if (holder.getItemViewType() == 0) {
        ((GridViewHolder) holder).bind(video);
      } else {
        ((FullNameViewHolder) holder).bind(video);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 0) {
        return new GridViewHolder(
            inflater.inflate(R.layout.video_list_item_grid, parent, false));
      }
      if (viewType == 1) {
        return new ListViewHolder(
            inflater.inflate(R.layout.video_fragment_video_item, parent, false));
      }
      return new FullNameViewHolder(
          inflater.inflate(R.layout.video_list_item_full_name, parent, false));
    }
  }

  private class ListViewHolder extends BaseVideoViewHolder {
    TextView nameView;
    TextView dateView;
    TextView timeView;
    TextView sizeView;
    ImageView frameView;
    SeekBar progressBar;
    TextView percentView;
    View percentContainer;

    public ListViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.tv_video_name);
      dateView = itemView.findViewById(R.id.tv_video_date);
      timeView = itemView.findViewById(R.id.tv_video_time);
      sizeView = itemView.findViewById(R.id.tv_video_size);
      this.frameView = itemView.findViewById(R.id.image_video_frame);
      progressBar = itemView.findViewById(R.id.progressbar);
      percentView = itemView.findViewById(R.id.percent);
      percentContainer = itemView.findViewById(R.id.ll_percent);

      // Round the thumbnail corners when a size is configured
      int padding = MenuDialogs.getSmallSpacing(itemView.getContext());
      if (padding > 0) {
        CornerUtils.setCornerRadius(frameView, padding);
      }
    }

    @Override
    public void bind(MediaItem item) {
      super.bind(item);
      nameView.setText(
          TextUtils.isEmpty(item.getTitle())
              ? getString(R.string.video_unknown)
              : IntentHelper.getDisplayName(item));
      if (item.getDuration() <= 0) {
        timeView.setText(getString(R.string.video_unknown));
      } else {
        timeView.setText(DateUtil.formatTime(item.getDuration()));
      }

      long size = item.getSize();
      if (size > 0) {
        sizeView.setText(Formatter.formatFileSize(HideVideoActivity.this, size));
      } else {
        sizeView.setText(getString(R.string.video_unknown));
      }

      if (item.getDate() <= 0) {
        dateView.setText(getString(R.string.video_unknown));
      } else {
        String date = DateUtil.format(item.getDate(), "yyyy-MM-dd");
        dateView.setText(date);
      }

      if (item.getDuration() > 0 && item.getPlayedPosition() > 0
          && AppSettings.getInstance().isShowProgress()) {
        int playedTime = item.getPlayedPosition();
        percentContainer.setVisibility(View.VISIBLE);
        // Integer percent of the duration already played; for example, 30000 played of 120000
        // gives 25.
        int playedTimePercent = playedTime * 100 / item.getDuration();
        progressBar.setProgress(playedTimePercent);
        percentView.setText(playedTimePercent + "%");
      } else {
        // GONE collapses the progress area in the list row, whereas the grid and name-only rows
        // use INVISIBLE and keep its space.
        percentContainer.setVisibility(View.GONE);
      }

      // Loads the thumbnail with the options from MediaSetHelper.getThumbnailOptions(false,
      // false).
      ThumbnailLoader.load(frameView, new ThumbnailRequest(item).setOptions(
          MediaSetHelper.getThumbnailOptions(false, false)));

      // Highlights the name only when the highlight setting is on and this item is the one
      // IntentHelper reports as last played.
      if (AppSettings.getInstance().isHighlightPlayed() && IntentHelper.isLastPlayed(item)) {
        nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getHighlightColor());
      }
    }
  }

  private class GridViewHolder extends BaseVideoViewHolder {
    TextView nameView;
    TextView timeView;
    TextView sizeView;
    ImageView frameView;
    SeekBar progressBar;
    TextView percentView;
    View percentContainer;

    public GridViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.tv_video_name);
      timeView = itemView.findViewById(R.id.tv_video_time);
      sizeView = itemView.findViewById(R.id.tv_video_size);
      this.frameView = itemView.findViewById(R.id.image_video_frame);
      progressBar = itemView.findViewById(R.id.progressbar);
      percentView = itemView.findViewById(R.id.percent);
      percentContainer = itemView.findViewById(R.id.ll_percent);
    }

    @Override
    public void bind(MediaItem item) {
      super.bind(item);
      nameView.setText(
          TextUtils.isEmpty(item.getPath())
              ? getString(R.string.video_unknown)
              : IntentHelper.getDisplayName(item));
      if (item.getDuration() <= 0) {
        timeView.setText(getString(R.string.video_unknown));
      } else {
        timeView.setText(DateUtil.formatTime(item.getDuration()));
      }

      long size = item.getSize();
      if (size > 0) {
        sizeView.setText(Formatter.formatFileSize(HideVideoActivity.this, size));
      } else {
        sizeView.setText(getString(R.string.video_unknown));
      }
      if (item.getDuration() > 0 && item.getPlayedPosition() > 0
          && AppSettings.getInstance().isShowProgress()) {
        long playedTime = item.getPlayedPosition();
        percentContainer.setVisibility(View.VISIBLE);
        // The played position is widened to long before multiplying by 100, then the quotient is
        // narrowed back to an int percent.
        int playedTimePercent = (int) (playedTime * 100 / item.getDuration());
        progressBar.setProgress(playedTimePercent);
        percentView.setText(playedTimePercent + "%");
      } else {
        // INVISIBLE keeps the grid cell's height the same whether or not progress is shown.
        percentContainer.setVisibility(View.INVISIBLE);
      }

      ThumbnailLoader.load(frameView, new ThumbnailRequest(item).setOptions(
          MediaSetHelper.getThumbnailOptions(false, false)));

      if (AppSettings.getInstance().isHighlightPlayed() && IntentHelper.isLastPlayed(item)) {
        nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getHighlightColor());
      }
    }
  }

  private class FullNameViewHolder extends BaseVideoViewHolder {
    TextView nameView;
    TextView timeView;
    SeekBar progressBar;
    TextView percentView;
    View percentContainer;

    public FullNameViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.tv_video_name);
      timeView = itemView.findViewById(R.id.tv_video_time);
      progressBar = itemView.findViewById(R.id.progressbar);
      percentView = itemView.findViewById(R.id.percent);
      percentContainer = itemView.findViewById(R.id.ll_percent);
    }

    @Override
    void bind(MediaItem item) {
      super.bind(item);
      nameView.setText(
          TextUtils.isEmpty(item.getTitle())
              ? getString(R.string.video_unknown)
              : IntentHelper.getDisplayName(item));
      if (item.getDuration() > 0 && item.getPlayedPosition() > 0
          && AppSettings.getInstance().isShowProgress()) {
        int playedTime = item.getPlayedPosition();
        percentContainer.setVisibility(View.VISIBLE);
        int playedTimePercent = playedTime * 100 / item.getDuration();
        progressBar.setProgress(playedTimePercent);
        percentView.setText(playedTimePercent + "%");
      } else {
        percentContainer.setVisibility(View.INVISIBLE);
      }

      if (item.getDuration() <= 0) {
        timeView.setText(getString(R.string.video_unknown));
      } else {
        timeView.setText(DateUtil.formatTime(item.getDuration()));
      }

      if (AppSettings.getInstance().isHighlightPlayed() && IntentHelper.isLastPlayed(item)) {
        nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getHighlightColor());
      }
    }
  }

  /**
   * Shared base for all three row kinds: it wires item clicks, the more button and long presses,
   * and stores the bound item for those handlers.
   */
  private abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {
    MediaItem mediaItem;
    ImageView moreButton;
    ImageView selectorView;
    TextView recentFlag;

    public BaseVideoViewHolder(View itemView) {
      super(itemView);
      moreButton = itemView.findViewById(R.id.image_more);
      selectorView = itemView.findViewById(R.id.image_video_selector);
      recentFlag = itemView.findViewById(R.id.tv_recent_add_flag);
      itemView.setOnClickListener(this);
      moreButton.setOnClickListener(this);
      // The set id is negative here, so the long-press handler is always registered on this
      // screen.
      if (mediaSet.getId() < 0) {
        itemView.setOnLongClickListener(this);
      }
    }

    void bind(MediaItem item) {
      this.mediaItem = item;
      moreButton.setVisibility(View.VISIBLE);
      selectorView.setVisibility(View.GONE);
      // With the set id fixed at -14, the recently-added flag is left as the layout inflated it.
      if (mediaSet.getId() != -14) {
        recentFlag.setVisibility(IntentHelper.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
      }
      // The skin is applied on every bind, because recycled rows may have been styled under a
      // different theme.
      ThemeManager.getInstance().applySkin(itemView, HideVideoActivity.this);
    }

    @Override
    public void onClick(View v) {
      if (v == moreButton) {
        // Records the item whose menu was opened, then shows the item dialog with a snapshot of
        // the current list.
        clickedItem = mediaItem;
        MenuDialogs.showMediaItemDialog(
            HideVideoActivity.this,
            mediaSet,
            adapter.getItems(),
            mediaItem,
            2, v);
      } else {
        // The play set is set before the player is opened, so playback uses this hidden set and
        // the tapped item.
        PlayerManager.getInstance().setPlaySet(
            IntentHelper.createPlaySet(mediaSet, mediaItem));
        VideoPlayOpener.doVideoItemClicked(HideVideoActivity.this, adapter.getItems(), mediaItem);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      // Opens VideoEditActivity for this set, starting at the row's current adapter position.
      VideoEditActivity.start(
          HideVideoActivity.this, mediaSet, this.getAdapterPosition());
      // Returning true consumes the long press, so a click does not fire after it.
      return true;
    }
  }

  @Override
  public void onThemeChanged( SkinAttributes skinAttributes) {
    super.onThemeChanged(skinAttributes);
    // Tags the RecyclerView with the recycler divider style after the base class has applied the
    // new theme.
    ThemeManager.getInstance()
        .setSkinTag(
            recyclerView,
            DividerStyles.RECYCLER_DIVIDER,
            "TAG_RECYCLER_DIVIDER");
  }
}
