/*
 * Shows an activity over the lock screen, keeps a date and time display ticking once a minute and
 * ignores the back key. initData builds both formatters from the subclass's time mode and sets the
 * window flags, then delegates to the base class. onStart fills the display at once and schedules
 * minute-aligned ticks. The runnable reposts itself until onStop removes it. Resume and pause
 * switch the optional lyric settings panel, destroy dismisses all dialogs, and a static helper
 * binds a lyric view to a track.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import app.lyric2.LyricResult;

import app.audio.AudioController;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;
import dialog.AlertDialog;
import dialog.DialogHelper;
import app.lyric.LyricRenderer;
import lyricrender.TextLyricRenderer;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.DebugConfig;
import util.StatusBarUtil;

import lyric.LyricSettingsPanel;
import lyric.MusicLyricSource;
import lyric.PlayerListeners;

import lyric.LyricLoader;

/**
 * 锁屏界面Activity基类：
 *
 * <ul>
 *   <li>时间每分钟对齐刷新（{@link #onStart()}/{@link #onStop()} 启停，{@link #updateTimeDisplay(String, String)} 由子类刷新UI）</li>
 *   <li>在锁屏上显示（{@link #applyLockScreenFlags(Activity)}）</li>
 *   <li>禁止返回、销毁时关闭弹窗</li>
 * </ul>
 */
public abstract class BaseLockActivity extends BaseActivity {

    /** 日期与时间的格式 */
    private DateFormat dateFormat, timeFormat;
    /**
     * Bound to the main looper so the tick, and thus updateTimeDisplay, always runs on the UI
     * thread; onStart and onStop share it to schedule and cancel.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * May stay null; only a subclass assigns it, so both the pause and resume paths null-check it.
     */
    protected LyricSettingsPanel effectSettings;
    /**
     * Reposts itself before formatting so the minute chain keeps going; it reads the formats
     * created in initData, which must already exist when it runs.
     */
    private final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // 每分钟自动刷新时间
            handler.postDelayed(this, 60 * 1000);
            Date date = new Date(System.currentTimeMillis());
            updateTimeDisplay(dateFormat.format(date), timeFormat.format(date));
        }
    };

    /**
     * 禁止返回键。
     */
    @Override
    public final void onBackPressed() {
    }

    /**
     * Final, so no subclass can turn lock-screen mode off.
     */
    @Override
    public final boolean isLockScreenEnabled() {
        return true;
    }

    /**
     * 弹出关闭锁屏的确认对话框。
     */
    public void showTurnOffLockDialog() {
        AlertDialog.Params params = DialogBuilders.create(this);
        params.title = getString(R.string.lock_dialog_title);
        params.message = getString(R.string.lock_dialog_msg);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.turn_off);
        // Turns the preference off, stops playback and ends the activity before dismissing the
        // dialog.
        params.positiveListener = (dialog, which) -> {
            MusicPreferences.getInstance().setLockScreen(false);
            AudioController.getInstance().stop();
            AndroidUtil.end(this);
            dialog.dismiss();
        };
        params.cancelable = true;
        AlertDialog.show(this, params);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Mode 2 follows the system setting, 1 forces 24-hour and any other value gives 12-hour;
        // for example, mode 0 formats 13:05 as "01:05", with no AM/PM marker.
        int timeFormatMode = getTimeFormatMode();
        boolean is24 = timeFormatMode == 2
                ? android.text.format.DateFormat.is24HourFormat(this) // 跟随系统
                : timeFormatMode == 1;

        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
        timeFormat = new SimpleDateFormat(is24 ? "HH:mm" : "hh:mm", Locale.getDefault());

        // Window setup runs before the base class initialises: translucent status bar, lock-screen
        // flags, then a transparent background.
        StatusBarUtil.setTranslucent(this, true);
        applyLockScreenFlags(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.initData(savedInstanceState);
    }

    /**
     * 子类提供时间模式，决定时间格式为 "hh:mm" 或 "HH:mm"。
     *
     * @return 1=24小时，2=跟随系统，其他=12小时
     */
    protected abstract int getTimeFormatMode();

    @Override
    protected void onDestroy() {
        DialogHelper.dismissAll();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-applies the flags so it still shows over the keyguard.
        applyLockScreenFlags(this);
    }

    @Override
    protected void onPause() {
        if (effectSettings != null) {
            effectSettings.setActive(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (effectSettings != null) {
            effectSettings.setActive(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 每 60s 对齐整分钟触发
        long delayInMs = (60 * 1000) - (System.currentTimeMillis() % (60 * 1000));
        // Clears any earlier chain so repeated starts do not stack ticks.
        handler.removeCallbacks(updateTime);
        handler.postDelayed(updateTime, delayInMs);
        // Fills the display at once instead of waiting for the first boundary.
        updateTime.run();
    }

    @Override
    protected void onStop() {
        // Stops ticking while the activity is not visible.
        handler.removeCallbacks(updateTime);
        super.onStop();
    }

    /**
     * 时间到达刷新节点时触发，子类在此更新自己的时间/日期UI。
     */
    protected abstract void updateTimeDisplay(String date, String time);

    /**
     * 使Activity显示在锁屏之上；未设置安全锁时请求解除锁屏。
     */
    public static void applyLockScreenFlags(Activity activity) {
        // 显示在锁定屏幕之上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // API 27 and above use the activity method; older releases use the window flag.
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
                // Only an insecure keyguard is dismissed; a PIN or pattern stays in place, and any
                // failure is only logged.
                if (!keyguardManager.isKeyguardSecure()) {
                    // 没有屏幕锁定，直接解除
                    keyguardManager.requestDismissKeyguard(activity, null);
                }
            } catch (Exception e) {
                DebugConfig.logError("LockActivity", e);
            }

        } else {
            // Below API 26 the window flag asks the system to dismiss the keyguard.
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Offsets lyric timing by the track's getCoverIndex. With hasNoLrc, type-5 lines render as
     * centered no_lrc_4 text and all other lines as empty text. Without it, type-5 lines use the
     * default renderer and all others show no_lrc_1 text.
     */
    protected static void setupLyricView(LyricView lyricView, Music music, boolean hasNoLrc) {
        lyricView.setTimeOffset(music.getCoverIndex());
        MusicLyricSource lyricSource = new MusicLyricSource(music);
        PlayerListeners listener = new PlayerListeners(lyricView) {
            @Override
            public LyricRenderer onCreateRenderer(LyricView l, LyricResult line) {
                if (hasNoLrc) {
                    if (line.getType() == 5) {
                        TextLyricRenderer lyric = new TextLyricRenderer(l.getContext().getString(R.string.no_lrc_4));
                        lyric.setCentered(true);
                        return lyric;
                    } else {
                        return new TextLyricRenderer("");
                    }
                } else {
                    if (line.getType() == 5) {
                        return createDefaultRenderer(l, line);
                    } else {
                        return new TextLyricRenderer(l.getResources().getString(R.string.no_lrc_1));
                    }
                }

            }
        };
        LyricLoader.bind(lyricSource, 7, listener);
    }
}
