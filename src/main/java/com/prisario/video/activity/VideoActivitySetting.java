/*
 * Settings screen that chooses between pattern and number lock, picks when the lock engages, and
 * opens screens to change the password or security questions. Clicks write to AppSettingsHelper,
 * and refreshLockState redraws the selection icons from the stored values. Switching style only
 * flips the flag if a password for that style already exists; otherwise LockSettingActivity runs
 * with request 2002, and state is redrawn on RESULT_OK. onStart opens LockVerifyActivity with
 * request 2001 when LockState requires verification. A result other than OK makes the screen
 * return 12305 and end.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import lock.LockState;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import settings.AppSettingsHelper;

import skin.SkinAttributes;

import util.StatusBarUtil;

public class VideoActivitySetting extends VideoBaseActivity implements View.OnClickListener {
    /**
     * Selection state of these icons mirrors the stored settings and is only changed by
     * refreshLockState.
     */
    private ImageView laterIcon, immediatelyIcon, numberStyleIcon, patternStyleIcon;

    public static void launchForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, VideoActivitySetting.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Always selects exactly one icon of each pair. A lock time of 1 selects "later", and any
     * other stored value selects "immediately".
     */
    private void refreshLockState() {
        if (AppSettingsHelper.getInstance().isPatternLock()) {
            numberStyleIcon.setSelected(false);
            patternStyleIcon.setSelected(true);
        } else {
            numberStyleIcon.setSelected(true);
            patternStyleIcon.setSelected(false);
        }
        if (AppSettingsHelper.getInstance().getLockTime() == 1) {
            laterIcon.setSelected(true);
            immediatelyIcon.setSelected(false);
        } else {
            laterIcon.setSelected(false);
            immediatelyIcon.setSelected(true);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_security_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.end(VideoActivitySetting.this);
            }
        });
        ThemeUtil.tintToolbar(toolbar);

        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        patternStyleIcon = findViewById(R.id.pattern_lock_style_icon);

        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        numberStyleIcon = findViewById(R.id.number_lock_style_icon);

        findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
        immediatelyIcon = findViewById(R.id.lock_immediately_icon);

        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        laterIcon = findViewById(R.id.lock_later_icon);

        findViewById(R.id.change_security_layout).setOnClickListener(this);

        findViewById(R.id.change_password_layout).setOnClickListener(this);
        // Must follow the icon lookups above, since refreshLockState uses all four icons.
        refreshLockState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_settings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002: lock setting screen, 2001: lock verification screen
        if (requestCode == 2002) {
            // Only a successful lock setup is reflected; a cancelled one leaves the previous style
            // shown.
            if (resultCode == Activity.RESULT_OK) {
                refreshLockState();
            }
        } else if (requestCode == 2001) {
            // Any non-OK verification result closes this screen with result 12305.
            if (resultCode != Activity.RESULT_OK) {
                setResult(12305);
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Lock setting modes: 3 sets a pattern, 2 sets a number lock, 1 changes the password
        if (id == R.id.pattern_lock_style_layout) {
            // Clicking the style that is already active does nothing.
            if (!AppSettingsHelper.getInstance().isPatternLock()) {
                if (!TextUtils.isEmpty(AppSettingsHelper.getInstance().getPatternPassword())) {
                    AppSettingsHelper.getInstance().setPatternLock(true);
                    refreshLockState();
                } else {
                    // No stored pattern yet, so one is set up first (mode 3). The flag is not
                    // changed here; the icons are redrawn when the result comes back OK.
                    LockSettingActivity.start(this, 3, 2002);
                }
            }
        } else if (id == R.id.number_lock_style_layout) {
            if (AppSettingsHelper.getInstance().isPatternLock()) {
                if (!TextUtils.isEmpty(AppSettingsHelper.getInstance().getNumberPassword())) {
                    AppSettingsHelper.getInstance().setPatternLock(false);
                    refreshLockState();
                } else {
                    // No stored number password yet, so mode 2 sets one up before the style can
                    // change.
                    LockSettingActivity.start(this, 2, 2002);
                }
            }
        } else if (id == R.id.lock_immediately_layout) {
            // Lock time 0 is read back by refreshLockState as "immediately", and 1 below as
            // "later".
            AppSettingsHelper.getInstance().setLockTime(0);
            refreshLockState();
        } else if (id == R.id.lock_later_layout) {
            AppSettingsHelper.getInstance().setLockTime(1);
            refreshLockState();
        } else if (id == R.id.change_security_layout) {
            QuestionActivity.start(this, 0, 0);
        } else if (id == R.id.change_password_layout) {
            // Mode 1 changes the password whichever lock style is active.
            LockSettingActivity.start(this, 1, 2002);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so verification is requested again
        // on each return when LockState requires it.
        if (LockState.getInstance().isVerifyRequired()) LockVerifyActivity.start(this, 2001);
    }

    @Override
    public boolean applySkin(SkinAttributes attrs, Object tag, View view) {
        if ("dividerLine".equals(tag)) {
            // Divider lines and row arrows are hidden under every skin instead of being styled.
            view.setVisibility(View.GONE);
            return true;
        } else if ("settingArrow".equals(tag)) {
            view.setVisibility(View.GONE);
            return true;
        }
        return super.applySkin(attrs, tag, view);
    }
}
