/*
 * Main video browser. A toolbar offers search and a more menu, the content area switches between a
 * list and a grid by the stored style, and a controller fragment sits below. The controller is
 * hidden when the media display type is 3. Launch extras are handled once in initView and then
 * cleared. Permission group 2 is requested under code 12300, and the grant, deny and
 * settings-return paths all either refresh the tip view or finish. A static counter of live
 * instances decides whether onDestroy runs ExitTask.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.sleep.PlayerManager;

import base.BaseFragment;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.VideoVisualPermissionTipView;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionSettingsDialog;

import free.mediaplayer.mp3.audio.music.R;

import config.PermissionDialogConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import permission.PermissionRequest;
import permission.PermissionRequester;
import permission.PermissionUtil;

import app.permission.PermissionManager;

import settings.AppSettings;
import helper.IntentHelper;

import util.StatusBarUtil;
import util.ViewUtil;

import bus.Subscribe;

import launcher.VideoLauncher;

import fragment.VideoControllerFragment;
import fragment.VideoGridFragment;
import fragment.VideoListFragment;

import menu.MoreMenuHost;

import playerevent.MediaDisplayChangedEvent;

import skin.SkinAttributes;

import task.ExitTask;

import videoevent.VideoStyleChangedEvent;

public class VideoMainActivity extends VideoBaseActivity implements View.OnClickListener {
    /**
     * Raised in initView and lowered at the very end of onDestroy, so it counts screens that are
     * currently alive.
     */
    private static final AtomicInteger instanceCount = new AtomicInteger(0);
    public static String lastPath;

    private Toolbar toolbar;
    private VideoVisualPermissionTipView permissionTipView;
    private View controllerContainer;

    private void refreshPermissionTip() {
        permissionTipView.refresh();
        PermissionManager.getInstance().refresh();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VideoMainActivity.class));
    }

    /**
     * Replaces the content under the fragment's simple class name as its tag. toSub puts the
     * change on the back stack so Back undoes it.
     */
    @Override
    public void showFragment(BaseFragment fragment, boolean toSub, boolean anim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (anim) {
            transaction.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out, R.anim.video_left_in, R.anim.video_right_out);
        }
        transaction.replace(R.id.main_container,
                fragment, fragment.getClass().getSimpleName());
        if (toSub)
            transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Unless forced, the current fragment is mapped to a style (grid 7, list 4, anything else 3),
     * and nothing happens when it already matches. Example: a grid is showing and style 7 arrives,
     * so it returns. Style 4 shows the list, and any other style shows the grid.
     */
    public void showStyle(int style, boolean force) {
        if (!force) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment != null) {
                int videoStyle;
                if (fragment instanceof VideoGridFragment) {
                    videoStyle = 7;
                } else if (fragment instanceof VideoListFragment) {
                    videoStyle = 4;
                } else {
                    videoStyle = 3;
                }
                if (videoStyle == style) {
                    return;
                }
            }
        }
        if (style == 4) {
            switchFragment(VideoListFragment.newInstance(null, false, -1), false);
        } else {
            switchFragment(VideoGridFragment.newInstance(), false);
        }
    }

    /**
     * The whole group is checked again, since a grant can cover only part of it. If any permission
     * is still missing, the denied path runs.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 12300) {
            if (PermissionUtil.hasPermissions(this, 2)) {
                refreshPermissionTip();
                return;
            }
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        instanceCount.incrementAndGet();
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        permissionTipView = view.findViewById(R.id.video_visual_permission_tip_view);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_videos);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.video_menu_activity_main);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        BannerAdsContainer adsContainer = findViewById(R.id.main_adv_banner_layout);
        if (adsContainer != null) {
            adsContainer.setAdEnable(false);
        }
        // Forced, so the content fragment is always set up from the stored style on creation.
        showStyle(AppSettings.getInstance().getVideoStyle(), true);

        controllerContainer = findViewById(R.id.video_controller_container);

        // Added only on a first start. After recreation the fragment manager restores the
        // controller fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container,
                    new VideoControllerFragment(), VideoControllerFragment.class.getName()).commitAllowingStateLoss();
        }
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("videoPath");
            if (path != null) {
                IntentHelper.openVideo(this, path);
            } else if (IntentHelper.isLaunchIntent(intent)) {
                if (IntentHelper.isPlayRequested(intent)) {
                    VideoLauncher.launch(this);
                }
            }
            // The extras are cleared after use, so recreating the screen won't open the video or
            // launch playback a second time.
            intent.removeExtra("videoPath");
            IntentHelper.setLaunchFlag(intent, false);
            IntentHelper.setPlayRequested(intent, false);
        }
        // Applies the current display state at once, since events only cover later changes.
        onMediaDisplayChanged(MediaDisplayChangedEvent.create(PlayerManager.getInstance().getMediaDisplay()));
        if (!PermissionUtil.hasPermissions(this, 2)) {
            String[] permissions = PermissionUtil.getPermissions(2);
            PermissionRequester.request(new PermissionRequest.Builder(this, 12300, permissions)
                    .setRationaleConfig(new PermissionDialogConfig(1)).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionTipView.onPermissionResult(requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_main;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 12300) {
            if (!PermissionUtil.hasPermissions(this, 2)) {
                // The settings dialog uses request code 12300, so coming back from settings ends
                // in onActivityResult, which refreshes the tip or finishes.
                new PermissionSettingsDialog.PermissionDialogBuilder(this).setDialogConfig(new PermissionDialogConfig(1)).setRequestCode(12300).build().show();
                return;
            } else {
                refreshPermissionTip();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12300) {
            if (PermissionUtil.hasPermissions(this, 2)) {
                refreshPermissionTip();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_search:
                AndroidUtil.start(this, SearchVideoActivity.class);
                break;
            case R.id.menu_more:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                // Only a fragment that implements MoreMenuHost gets the more menu. Otherwise the
                // tap does nothing.
                if (fragment != null && fragment instanceof MoreMenuHost) {
                    ((MoreMenuHost) fragment).showMoreMenu(v);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // ExitTask runs only when the last of these screens goes for good (not turned) with
        // nothing playing, and it runs before super.onDestroy.
        if (!isChangingConfigurations() && instanceCount.get() <= 1 && !PlayerManager.getInstance().isPlaying()) {
            new ExitTask().execute();
        }
        super.onDestroy();
        // Lowered only after the check above, so the screen being destroyed is still counted
        // there, and a count of 1 means it is the only one.
        instanceCount.decrementAndGet();
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayChangedEvent event) {
        // The controller is visible for every display type except 3.
        ViewUtil.setVisible(controllerContainer, event.getMediaDisplay().getType() != 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until initView has run.
        if (permissionTipView != null) {
            permissionTipView.refresh();
        }
    }

    @Subscribe
    public void onVideoStyleChanged(VideoStyleChangedEvent event) {
        showStyle(event.getStyle(), false);
    }

    /**
     * Titles go to the toolbar and not the window title, and they are dropped until the toolbar
     * exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttribute) {
        super.onThemeChanged(skinAttribute);
        permissionTipView.applySkin(skinAttribute);
    }
}
