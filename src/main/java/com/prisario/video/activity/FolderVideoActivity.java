/*
 * Shows the videos of one MediaSet that start() passes in the "videoSet" extra, titled after that
 * set. On first creation it hosts a video list fragment and a controller fragment. The controller
 * area is shown or hidden from the player's display mode, both at startup and on each
 * MediaDisplayChangedEvent.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import java.io.File;

import app.dialog.FolderMenuDialog;

import util.ViewUtil;
import util.StatusBarUtil;

import bus.Subscribe;

import playerevent.MediaDisplayChangedEvent;

import fragment.VideoListFragment;
import fragment.VideoControllerFragment;

import app.sleep.PlayerManager;

import free.mediaplayer.mp3.audio.music.R;

public class FolderVideoActivity extends VideoBaseActivity {
    private View controllerContainer;
    private MediaSet mediaSet;

    public static void start(Activity activity, MediaSet mediaSet) {
        Intent intent = new Intent(activity, FolderVideoActivity.class);
        // The "videoSet" key must match the one read in initView.
        intent.putExtra("videoSet", mediaSet);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        if (getIntent() != null) {
            this.mediaSet = (MediaSet) getIntent().getParcelableExtra("videoSet");
        }
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // Title choice: no set gives the generic videos title; a set of type -6 shows only the
        // last path segment, so "/sdcard/Movies" becomes "Movies"; any other set shows its full
        // path.
        if (mediaSet == null) {
            toolbar.setTitle(R.string.video_videos);
        } else if (mediaSet.getType() == -6) {
            toolbar.setTitle(new File(mediaSet.getPath()).getName());
        } else {
            toolbar.setTitle(mediaSet.getPath());
        }
        final FolderVideoActivity activity = this;
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_activity_folder_video);
        // Search opens SearchVideoActivity. More opens the folder menu anchored to that item's
        // toolbar view, and only if the view is found. Every item returns true, including
        // unhandled ones.
        toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId != R.id.menu_search) {
                if (itemId == R.id.menu_more) {
                    View anchorView = toolbar.findViewById(item.getItemId());
                    if (anchorView != null) {
                        new FolderMenuDialog(activity, activity.mediaSet).show(anchorView);
                    }
                }
            } else {
                AndroidUtil.start(activity, SearchVideoActivity.class);
            }
            return true;
        });
        BannerAdsContainer bannerAdsContainer = (BannerAdsContainer) findViewById(R.id.main_adv_banner_layout);
        if (bannerAdsContainer != null) {
            // Banner ads are switched off on this screen when the container exists in the layout.
            bannerAdsContainer.setAdEnable(false);
        }
        this.controllerContainer = findViewById(R.id.video_controller_container);
        // Fragments are added only on a fresh start; after recreation the restored fragments are
        // reused instead of being added again.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, VideoListFragment.newInstance(this.mediaSet, false, -1), VideoListFragment.class.getSimpleName()).replace(R.id.video_controller_container, new VideoControllerFragment(), VideoControllerFragment.class.getSimpleName()).commit();
        }
        // Applies the current display state right away, because the subscriber only runs for
        // events posted later.
        onMediaDisplayChanged(MediaDisplayChangedEvent.create(PlayerManager.getInstance().getVideoDisplay()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_folder_video;
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayChangedEvent mediaDisplayEvent) {
        // The controller area is hidden only while the display mode is 3 and is visible for every
        // other mode.
        ViewUtil.setVisible(this.controllerContainer, mediaDisplayEvent.getDisplay().getMode() != 3);
    }
}
