/*
 * Base activity for the music screens: it wraps the locale, runs one-time app setup on the first
 * create, asks for the storage or media-audio permission on start, routes hardware media and
 * volume keys to the playback and volume controllers, and styles the status bar when the theme
 * changes. The flag permissionCheckPending links onStart, requestStoragePermission and the
 * permission callbacks: it is cleared when a request goes out and set again when a result with
 * code 12306 arrives. A grant initialises the theme config and refreshes storage. A denial leads
 * to the settings dialog, and coming back from it still without permission exits the app.
 */
package com.prisario.music.activity.base;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import config.PermissionDialogConfig;

import app.dialog.builder.MusicPreferences;
import app.dialog.builder.PermissionHelper;
import helper.ToolbarUtil;
import helper.RestartHelper;

import app.audio.MusicUtil;
import app.audio.AudioController;
import player.VolumeController;

import java.util.List;

import language.LanguageHelper;

import skin.SkinAwareItem;
import skin.SkinAttributes;
import app.theme.ThemeManager;

import policy.MediaKeyPolicy;

import listener.AudioListener;

import app.dialog.ArtworkDialog;
import app.dialog.ResumePlayDialog;
import app.billing.AppLifecycle;

import com.lb.library.ActivityTracker;
import com.lb.library.AppManager;
import com.lb.library.ListUtil;
import com.lb.library.permission.PermissionSettingsDialog;

import permission.PermissionRequest;
import permission.PermissionRequester;

import util.StatusBarUtil;

import settings.ConfigHelper;
import ads.AdManager;
import storage.StorageManager;
import media.PlayableItem;

import free.mediaplayer.mp3.audio.music.R;

public abstract class BMusicActivity extends BActivity
        implements SkinAwareItem, AudioListener, PermissionRequester.Callback {
    /**
     * Chosen once per process by SDK level: on API 33 (TIRAMISU) and above only the media-audio
     * permission, below it both external-storage permissions.
     */
    private static String[] permissions;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            permissions =
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
        }
    }

    /**
     * True while a storage request may be started; it starts true so the first onStart can ask, is
     * cleared by requestStoragePermission, and is set again by each result for request code 12306.
     */
    private boolean permissionCheckPending = true;

    protected View getRootView() {
        return rootView;
    }

    /** ✅ 权限检查：存储/媒体权限是否已授予 */
    public boolean hasStoragePermission() {
        return PermissionRequester.hasPermissions(BMusicActivity.this, permissions);
    }

    public ResultLauncher getResultLauncher(int requestCode) {
        return null;
    }

    public void cancelPendingTask() {
        // pendingTask comes from the base activity; when none is set, nothing happens.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    public boolean shouldHideStatusBar() {
        return false;
    }

    @Override
    public void onScanStateChanged(boolean scanning) {
    }

    @Override
    public void onEvent(Object object) {
    }

    protected void exitApp() {
        // finishAffinity closes this activity and those below it in the task before AppManager
        // shuts the app down.
        finishAffinity();
        AppManager.getInstance().exit();
    }

    protected void releaseAppResources() {
        // Runs the flagged rescan at most once: the flag is cleared right after, so later grants
        // only refresh storage.
        if (MusicPreferences.getInstance().isRescanPending()) {
            MusicUtil.rescan(true);
            MusicPreferences.getInstance().setRescanPending(false);
        }
        StorageManager.getInstance().refresh();
    }

    public void playItem(PlayableItem item, boolean checkWifi) {
        // The one flag serves both as the Wi-Fi check and as the error switch; the default
        // playItemWithOptions does nothing, so subclasses supply playback.
        playItemWithOptions(item, checkWifi, checkWifi);
    }

    public void playItemWithOptions(
            PlayableItem item, boolean checkWifi, boolean showError) {
    }

    @Override
    public void onMusicListChanged() {
    }

    /** Player screens show the play state, position and play mode through these three hooks. */
    @Override
    public void onPlayStateChanged(boolean playing) {
        setPlayPauseSelected(playing);
    }

    public void setPlayPauseSelected(boolean playing) {
    }

    @Override
    public void onProgress(int position) {
        updateProgress(position);
    }

    public void updateProgress(int position) {
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        updateModeImage();
    }

    public void updateModeImage() {
    }

    /** ✅ 发起存储权限请求 */
    public void requestStoragePermission() {
        // 先置 false，避免 onStart 重复触发
        this.permissionCheckPending = false;

        // Code 12306 ties this request to onPermissionsGranted, onPermissionsDenied and
        // onActivityResult, which each act only on that code.
        PermissionRequester.request(
                new PermissionRequest.Builder(this, 12306, permissions)
                        .setDialogConfig(new PermissionDialogConfig(0))
                        .build()
        );
    }

    @Override
    public void onStateChanged(int state) {
    }

    /** ✅ 是否允许继续弹窗申请权限（避免 Activity 结束后还请求） */
    protected boolean canRequestPermission() {
        // isDestroyed is overridden below to include isFinishing, so a finishing activity cannot
        // start a request.
        return this.permissionCheckPending && !this.isRecreated() && !this.isDestroyed();
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        // Registers the activity tracker with an AppLifecycle callback after the base class has
        // set up the application.
        ActivityTracker.getInstance().init(application, new AppLifecycle());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Setting the flag again lets a later onStart check permission anew.
        if (requestCode == 12306) {
            this.permissionCheckPending = true;
            // Inside this method the parameter permissions (the list just granted) shadows the
            // static field, so this.permissions is the requested array; the check passes only when
            // the requested permissions are now held.
            if (PermissionRequester.hasPermissions(BMusicActivity.this, this.permissions)) {
                ThemeManager.getInstance()
                        .getConfig()
                        .init(this.getApplicationContext());
                this.releaseAppResources();
            } else if (ListUtil.size(permissions) == this.permissions.length) {
                this.onPermissionsDenied(requestCode, permissions);
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super means resource lookups in this activity go through the context
        // LanguageHelper returns.
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is passed to PermissionHelper first; its result is ignored and normal
        // dispatch always follows.
        PermissionHelper.onTouch(BMusicActivity.this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // The custom transition must be set right after finish to replace the default exit
        // animation; startActivityForResult below does the same for entry.
        overridePendingTransition(
                R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        LanguageHelper.onActivityCreate(this, savedInstanceState);
        // One-time setup per process: skipped on recreation and once AppManager is marked
        // initialized; the flag is set first so later activities skip this block.
        if (!this.isRecreated() && !AppManager.getInstance().isInitialized()) {
            AppManager.getInstance().setInitialized(true);
            ThemeManager.getInstance()
                    .getConfig()
                    .init(this.getApplicationContext());
            PermissionHelper.init(this.getApplicationContext());
            AdManager.getInstance().init(BMusicActivity.this, true);
            StorageManager.getInstance().refresh();
        }
        // Runs on every create; onNewIntent repeats it for intents delivered to an existing
        // instance.
        PermissionHelper.handleIntent(this.getIntent());
        return false;
    }

    @Override
    public boolean isDestroyed() {
        // Counts a finishing activity as destroyed, which canRequestPermission relies on.
        return super.isDestroyed() || this.isFinishing();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        if (requestCode == 12306) {
            // The settings dialog reuses 12306, so its result comes back through the permission
            // branch of onActivityResult.
            new PermissionSettingsDialog.PermissionDialogBuilder(this)
                    .setDialogConfig(new PermissionDialogConfig(0))
                    .setRequestCode(12306)
                    .build()
                    .show();
        }
    }

    @Override
    protected void registerListener() {
        // Paired with removeListener in onDestroy, so the controller stops calling this activity
        // once it is destroyed.
        AudioController.getInstance().addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the permission settings screen: proceed as on a grant, or exit the whole app
        // when permission is still missing.
        if (requestCode == 12306) {
            this.permissionCheckPending = true;
            if (PermissionRequester.hasPermissions(
                    this,
                    this.permissions
            )) {
                ThemeManager.getInstance()
                        .getConfig()
                        .init(this.getApplicationContext());
                this.releaseAppResources();
            } else {
                this.exitApp();
            }
        } else {
            // Every other request code is handed to ArtworkDialog.
            ArtworkDialog.handleActivityResult(
                    this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // super receives the configuration as LanguageHelper returns it, not the raw one.
        super.onConfigurationChanged(
                LanguageHelper.updateConfiguration(this, newConfig));
        ConfigHelper.update(this);
    }

    @Override
    protected void onDestroy() {
        ConfigHelper.update(this);
        LanguageHelper.onActivityDestroy(this);
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each handled code triggers a playback or volume action and is consumed by returning
        // true; the play code does nothing unless MediaKeyPolicy allows play, and any other code
        // goes to super.
        switch (keyCode) {
            case 85:
                MediaButtonReceiver.handlePlayPauseKey();
                break;
            case 87:
                AudioController.getInstance().playNext();
                break;
            case 88:
                AudioController.getInstance().playPrevious();
                break;
            case 126:
                if (MediaKeyPolicy.getInstance().isPlayEnabled()) {
                    AudioController.getInstance().play();
                }
                break;
            case 127:
                AudioController.getInstance().pause();
                break;
            case 24:
                VolumeController.getInstance().adjustVolume(true);
                break;
            case 25:
                VolumeController.getInstance().adjustVolume(false);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The two volume codes end the adjustment begun in onKeyDown; the five media codes are
        // consumed on release too, so only their down event acts.
        switch (keyCode) {
            case 24:
            case 25:
                VolumeController.getInstance().stopAdjust();
                return true;
            case 85:
            case 87:
            case 88:
            case 126:
            case 127:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PermissionHelper.handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        // Passes this activity as the callback that receives the outcome.
        PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RestartHelper.onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageHelper.onActivityResume(this);
        // The flag is cleared before showing so the resume dialog appears once; a recreated
        // activity leaves it pending.
        if (!isRecreated() && VolumeController.getInstance().isResumeDialogPending()) {
            VolumeController.getInstance().setResumeDialogPending(false);
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Nothing to do when a request is already out, the activity is recreated or finishing, or
        // permission is already held.
        if (!this.canRequestPermission() || this.hasStoragePermission()) {
            return;
        }

        // Without permission the resume dialog is dropped, and playback that is running and not
        // still preparing is stopped before asking.
        VolumeController.getInstance().setResumeDialogPending(false);
        if (AudioController.getInstance().isPlaying() && !AudioController.getInstance().isPreparing()) {
            AudioController.getInstance().stopPlayback();
        }
        this.requestStoragePermission();
    }

    @Override
    public void onWindowFocusChanged(boolean isForeground) {
        super.onWindowFocusChanged(isForeground);
        // Hides the bar again whenever focus returns, for subclasses that ask for a hidden status
        // bar.
        if (isForeground && this.shouldHideStatusBar()) {
            StatusBarUtil.hideStatusBar(this);
        }
    }

    @Override
    public boolean applySkin(
            SkinAttributes skinAttributes, Object target, View view) {
        return false;
    }

    protected boolean isPlainItem(SkinAttributes skinAttributes) {
        return skinAttributes.isLightNavigationBar();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(
                R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        // The theme first goes to the whole root view; status-bar style and toolbar icon follow
        // only for a translucent status bar, using the light status and navigation flags of the
        // skin.
        ThemeManager.getInstance()
                .applyTheme(
                        rootView,
                        skinAttributes,
                        this);
        if (isTranslucentStatusBar()) {
            StatusBarUtil.setBarStyle(
                    this,
                    this.isHighlighted(skinAttributes),
                    0,
                    this.isPlainItem(skinAttributes),
                    0);
            // getItemIconResId returns 0 unless a subclass overrides it.
            int iconResId = this.getItemIconResId(skinAttributes);
            ToolbarUtil.setIcon(this.getRootView(), iconResId);
        }
    }

    @Override
    protected void initWindow(Bundle bundle) {
        if (this.isTranslucentStatusBar()) {
            StatusBarUtil.setTranslucent(
                    this, false, true);
        }
        if (this.shouldHideStatusBar()) {
            StatusBarUtil.hideStatusBar(this);
        }
    }

    protected int getItemIconResId(SkinAttributes skinAttributes) {
        return 0;
    }

    protected boolean isHighlighted(SkinAttributes skinAttributes) {
        return skinAttributes.isLightStatusBar();
    }
}
