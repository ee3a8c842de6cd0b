/*
 * Scans the video library for duplicates and lets the user select and delete them. initView sets
 * up the toolbar, adapter and ViewFlipper, shows page 0 (loading) and runs scanTask through
 * executeTask. loadData loads the videos and asks the task for duplicates. onDataLoaded fills the
 * adapter, and refreshSummary switches to page 1 (list) or page 2 (empty) and shows the total
 * count and size. Selection changes arrive through countListener, which switches the toolbar and
 * bottom bar into selection mode. A back press clears the selection before leaving.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.VideoActionHelper;

import app.audio.MusicUtil;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import duplicate.DuplicateAdapter;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import loader.MediaLoader;

import menu.FilterMenu;

import wrapper.MultiDataWrapper;

import scan.DuplicateScanTask;

import app.adapter.SelectionCountListener;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import helper.IntentHelper;

import util.ClickGuard;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

public class VideoActivityFilterDuplicate extends VideoBaseActivity {

    private ViewFlipper viewFlipper;
    private DuplicateScanTask scanTask;
    private DuplicateAdapter adapter;
    private View bottomLayout;
    private TextView videoCountText;
    private TextView videoSizeText;
    private TextView fileCountText;
    private TextView fileSizeText;
    private Toolbar toolbar;
    private TranslucentBarLinearLayout translucentBar;
    /**
     * Counts and title are refreshed on every positive count. The bottom bar, navigation tint and
     * close icon change only on the hidden-to-shown transition, and a zero count reverts them only
     * while the bar is shown.
     */
    private final SelectionCountListener countListener = new SelectionCountListener() {
        @Override
        public void onSelectedCountChanged(int count) {
            if (count > 0) {
                fileCountText.setText(getString(R.string.video_dulpicete_file_count, count));
                fileSizeText.setText(getString(R.string.video_dulpicete_file_size, MusicUtil.formatSize(VideoActivityFilterDuplicate.this, adapter.getSelectedSize())));
                toolbar.setTitle(IntentHelper.formatSelectedCount(VideoActivityFilterDuplicate.this, count));
                if (ViewUtil.isHidden(bottomLayout)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    // Navigation bar tint matches the bottom bar background that applySkin uses
                    // for light and dark themes.
                    translucentBar.setNavigationBarColor(ThemeManager.getInstance().getCurrentSkin().isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
                    toolbar.setNavigationIcon(R.drawable.video_vector_player_close);
                }
            } else if (!ViewUtil.isHidden(bottomLayout)) {
                bottomLayout.setVisibility(View.GONE);
                translucentBar.setNavigationBarColor(0x00000000);
                toolbar.setNavigationIcon(R.drawable.vector_menu_back);
                toolbar.setTitle(R.string.video_settings_filter_duplicate);
            }
        }
    };

    /**
     * ClickGuard drops rapid repeat taps. Selected items are copied into a new list before
     * deletion, and an empty selection does nothing.
     */
    private void deleteSelected() {
        if (!ClickGuard.isValidClick()) {
            return;
        }
        List deleteList = new ArrayList<>(adapter.getSelectedItems());
        if (!deleteList.isEmpty()) {
            VideoActionHelper.deleteVideos(this, deleteList);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoActivityFilterDuplicate.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_filter_duplicate;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        scanTask = new DuplicateScanTask();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_duplicate_file_activity);
        // Filter menu clicks are consumed with a toast while scanning (page 0) or when no videos
        // were found (page 2). The menu is anchored to the item's toolbar view, and if no such
        // view is found the click is still consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (viewFlipper.getDisplayedChild() == 0) {
                ToastUtil.show(this, R.string.duplicate_files_loading);
                return true;
            }
            if (viewFlipper.getDisplayedChild() == 2) {
                ToastUtil.show(this, R.string.video_no_video_file_tips_main);
                return true;
            }
            View anchor = toolbar.findViewById(item.getItemId());
            if (anchor == null) return true;
            new FilterMenu(this).show(anchor);
            return true;
        });

        translucentBar = findViewById(R.id.translucent_bar_layout);
        videoCountText = findViewById(R.id.tv_video_count);
        videoSizeText = findViewById(R.id.tv_videos_size);
        fileCountText = findViewById(R.id.file_count);
        fileSizeText = findViewById(R.id.file_size);
        bottomLayout = findViewById(R.id.bottom_layout);
        viewFlipper = findViewById(R.id.view_flipper);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicateAdapter(getLayoutInflater());
        adapter.setSelectionCountListener(countListener);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.delete).setOnClickListener(v -> deleteSelected());

        // The loading page is shown before the scan starts, so menu clicks are blocked until
        // results arrive.
        showPage(0);
        executeTask(scanTask);
    }

    private void showPage(int pageIndex) {
        viewFlipper.setDisplayedChild(pageIndex);
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // This tag is handled only in light theme; in dark theme it falls through to the
        // superclass.
        if ("activityBackgroundColor".equals(tag) && skinAttributes.isLightTheme()) {
            view.setBackgroundColor(0xfff8f8f8);
            return true;
        } else if ("bottomLayout".equals(tag)) {
            view.setBackgroundColor(skinAttributes.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        } else if ("themeDrawable".equals(tag)) {
            // A corner radius of 1000 gives a fully rounded pill shape at ordinary view sizes.
            view.setBackground(DrawableUtils.createRoundedDrawable(skinAttributes.getThemeColor(), 0x33ffffff, 1000f));
            return true;
        } else {
            return super.applySkin(skinAttributes, tag, view);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the scan when the screen is destroyed.
        if (scanTask != null) {
            scanTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected Object loadData(Object params) {
        List source = MediaLoader.loadVideos(true);
        return ((DuplicateScanTask) params).findDuplicates(source);
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        super.onDataLoaded(params, result);
        List duplicates = (List) result;
        adapter.setData(duplicates);
        refreshSummary();
    }

    private void refreshSummary() {
        // Does nothing until scanTask exists. computeSummary returns an Integer count at index 0
        // and a Long total size at index 1.
        if (scanTask != null) {
            if (adapter.getItemCount() == 0) {
                showPage(2);
            } else {
                showPage(1);
            }
            final MultiDataWrapper result = scanTask.computeSummary(adapter.getData());
            videoCountText.setText(IntentHelper.formatVideoCount(this, (Integer) result.get(0)));
            videoSizeText.setText(MusicUtil.formatSize(this, (Long) result.get(1)));
        }
    }

    @Override
    public void onBackPressed() {
        // While any item is selected, back only clears the selection; a second press leaves the
        // screen.
        if (!adapter.getSelectedItems().isEmpty()) {
            adapter.clearSelection();
            return;
        }
        super.onBackPressed();
    }

    public void setSelectAll(boolean selectAll) {
        adapter.setSelectAll(selectAll);
    }

    /**
     * Replaces the adapter items, then recomputes the page and summary so that an empty result
     * switches to the empty page.
     */
    public void setDuplicates(List selectedVideos) {
        adapter.updateItems(selectedVideos);
        refreshSummary();
    }
}
