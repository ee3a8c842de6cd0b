/*
 * Asks for the saved lock password and finishes with RESULT_OK once the entered pattern or number
 * code matches. initView reads the saved mode, password and security answer; if either the
 * password or the answer is missing, it sends the user through LockSettingActivity and then
 * QuestionActivity to create them. Wrong entries are counted, and the fifth one starts a timed
 * lock in the shared LockManager, whose countdown and finish callbacks drive the tip text and
 * re-enable input. A forgotten password is handled by checking the security answer in
 * QuestionActivity and then opening LockSettingActivity in update mode, with each stage chained
 * through onActivityResult request codes.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import lock.LockManager;
import lock.LockState;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.NumberPwdView;
import com.prisario.video.view.PatternLockView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import callback.NumberLockCallback;

import settings.AppSettingsHelper;

import app.theme.ThemeManager;

import util.StatusBarUtil;

public class LockVerifyActivity extends VideoBaseActivity implements View.OnClickListener, NumberLockCallback, NumberLockView.OnInputListener, LockManager.Listener {

    private TextView tipView;
    private PatternLockView patternLockView;
    private NumberPwdView numberPwdView;
    private NumberLockView numberLockView;

    private TranslateAnimation shakeAnimation;
    /**
     * Wrong attempts since the last lock ended; 5 triggers the lock, and onLockFinished sets it
     * back to 0.
     */
    private int wrongCount;

    private boolean patternMode;
    /**
     * Taken from the slot that matches the saved mode and compared exactly in onComplete.
     */
    private String savedPassword;

    private void initShakeAnimation() {
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (patternMode) {
                    patternLockView.showError();
                    patternLockView.setInputEnabled(false);
                } else {
                    numberLockView.clearInput();
                    numberLockView.setCanClick(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fifth wrong attempt input stays disabled until the lock ends
                if (patternMode) {
                    patternLockView.clearPattern();
                    if (wrongCount != 5)
                        patternLockView.setInputEnabled(true);
                } else {
                    // In number mode the fifth failure only empties the indicators, while earlier
                    // failures reset the indicator row.
                    if (wrongCount == 5)
                        numberPwdView.updateIndicators(0);
                    else
                        numberPwdView.reset();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The caller learns in onActivityResult whether verification succeeded (RESULT_OK).
     */
    public static void start(Activity activity, int request) {
        Intent intent = new Intent(activity, LockVerifyActivity.class);
        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onPatternTooShort(int count) {
        if (count < 4) {
            tipView.setText(R.string.video_least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    public void onLockCountdown(long time) {
        if (tipView != null) {
            tipView.setTextColor(Color.RED);
            if (time > 1L) {
                tipView.setText(getString(R.string.video_retry_second0, String.valueOf(time)));
            } else {
                tipView.setText(getString(R.string.video_retry_second1, String.valueOf(time)));
            }
        }
    }

    @Override
    public void onInputLengthChanged(int length) {
        numberPwdView.updateIndicators(length);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(LockVerifyActivity.this);
            }
        });
        ThemeUtil.applyTheme(toolbar);
        findViewById(R.id.reset_password_layout).setOnClickListener(this);
        tipView = findViewById(R.id.password_tip_view);
        TextView tvReset = findViewById(R.id.reset_text);
        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.setOnCompleteListener(this);

        numberPwdView = findViewById(R.id.number_lock_pwd_view);
        numberLockView = findViewById(R.id.number_lock_view);
        numberPwdView.setLockView(numberLockView);
        numberLockView.setOnCompleteListener(this);
        initShakeAnimation();
        patternMode = AppSettingsHelper.getInstance().isPatternMode();
        // If either the password for the current mode or the security answer is empty, the setup
        // chain starts with request 1001 and the lock views are left unconfigured.
        String answer = AppSettingsHelper.getInstance().getAnswer();
        if (patternMode) {
            savedPassword = AppSettingsHelper.getInstance().getPatternPassword();
        } else {
            savedPassword = AppSettingsHelper.getInstance().getNumberPassword();
        }
        if (TextUtils.isEmpty(savedPassword) || TextUtils.isEmpty(answer)) {
            LockSettingActivity.start(this, 0, 1001);
        } else {
            if (patternMode) {
                tipView.setText(R.string.video_lock_check_pattern);
                tvReset.setText(R.string.video_pattern_reset_pwd);
                patternLockView.setVisibility(View.VISIBLE);
                numberPwdView.setVisibility(View.INVISIBLE);
                numberLockView.setVisibility(View.INVISIBLE);
            } else {
                tipView.setText(R.string.video_lock_check_password);
                tvReset.setText(R.string.video_number_reset_pwd);
                patternLockView.setVisibility(View.INVISIBLE);
                numberPwdView.setVisibility(View.VISIBLE);
                numberLockView.setVisibility(View.VISIBLE);
            }
            // Clears the prompt set just above. When no lock is active, onLockFinished sets the
            // prompt again; during a lock, the countdown callback fills it.
            tipView.setText("");
            // Registers before asking isLocked, so countdown and finish callbacks from a lock
            // started earlier reach this screen; during such a lock, input stays disabled.
            LockManager.getInstance().setListener(this);
            if (LockManager.getInstance().isLocked()) {
                if (patternMode) {
                    patternLockView.setInputEnabled(false);
                } else {
                    numberLockView.setCanClick(false);
                }
            } else {
                onLockFinished();
            }
        }
    }


    @Override
    public void onComplete(String pwd) {
        // Worked example: after 3 wrong entries wrongCount is 3 and the tip reports 5 - 3 = 2
        // tries left. The fourth wrong entry shows 1 using a separate string, and the fifth calls
        // startLock instead of updating the text. The shake plays on every failure.
        if (pwd.equals(savedPassword)) {
            // Marks LockState as no longer requiring verification before returning RESULT_OK.
            LockState.getInstance().setVerifyRequired(false);
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        } else {
            wrongCount++;
            if (wrongCount < 5) {
                tipView.setTextColor(Color.RED);
                if (wrongCount == 4) {
                    tipView.setText(getString(R.string.video_pwd_not_match_03, String.valueOf(5 - wrongCount)));
                } else {
                    tipView.setText(getString(R.string.video_pwd_not_match_02, String.valueOf(5 - wrongCount)));
                }
            } else {
                LockManager.getInstance().startLock();
            }
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock_verify;
    }

    @Override
    public void onInputStarted() {
        tipView.setText(patternMode ? R.string.video_lock_check_pattern : R.string.video_lock_check_password);
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1003 means the security answer was accepted, so the password is set again in
        // update mode (type 1) under request 1004.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                LockSettingActivity.start(this, 1, 1004);
            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                LockState.getInstance().setVerifyRequired(false);
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                QuestionActivity.start(this, 0, 1002);
            } else {
                AndroidUtil.end(this);
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                LockState.getInstance().setVerifyRequired(false);
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            } else {
                AppSettingsHelper.getInstance().setPatternPassword(null);
                AppSettingsHelper.getInstance().setNumberPassword(null);
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the security question in verify mode (type 1); the result arrives as request 1003.
        if (v.getId() == R.id.reset_password_layout) {
            QuestionActivity.start(this, 1, 1003);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LockManager is a singleton, so the listener is removed here to stop callbacks into the
        // destroyed activity.
        LockManager.getInstance().setListener(null);
    }

    @Override
    public void onLockFinished() {
        wrongCount = 0;
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        if (patternMode) {
            patternLockView.clearPattern();
            patternLockView.setInputEnabled(true);
            tipView.setText(R.string.video_lock_check_pattern);
        } else {
            numberPwdView.reset();
            tipView.setText(R.string.video_lock_check_password);
        }
    }

}
