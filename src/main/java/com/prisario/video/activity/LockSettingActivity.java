/*
 * Lets the user create or change the lock password, as either a drawn pattern or a number code,
 * and asks for it twice before saving. The caller passes an operation type through start().
 * initView turns that type into the starting input mode, and refreshLockView lays out the matching
 * views and style switch. Both input views report to onComplete, which moves step from 0 to 1 and
 * compares the two entries. A match is saved through AppSettingsHelper and the screen finishes
 * with RESULT_OK; a mismatch shows an error, plays the shake animation and returns to step 0.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.NumberPwdView;
import com.prisario.video.view.PatternLockView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import lock.LockManager;

import callback.NumberLockCallback;

import settings.AppSettingsHelper;

import app.theme.ThemeManager;

import util.StatusBarUtil;

public class LockSettingActivity extends VideoBaseActivity implements View.OnClickListener, NumberLockCallback, NumberLockView.OnInputListener {

    private Toolbar toolbar;
    private TextView tipView;
    private PatternLockView patternLockView;
    private NumberPwdView numberPwdView;
    private NumberLockView numberLockView;

    private TranslateAnimation shakeAnimation;

    private View numberStyleLayout;
    private View patternStyleLayout;

    /**
     * Read from the key_operation_type extra. Types 0 and 3 start in pattern mode, 2 starts in
     * number mode, and 1 uses the saved mode and titles the screen as a password update. Types 2
     * and 3 also hide both style switches.
     */
    private int operationType = 0;

    /**
     * 0 while waiting for the first entry and 1 while waiting for the confirmation;
     * refreshLockView and a mismatch both set it back to 0.
     */
    private int step = 0;
    /**
     * The entry from step 0. It is the value that gets saved, and each new step 0 overwrites it.
     */
    private String firstInput;
    /**
     * Chooses which input view is shown, which branch each callback takes, and which password slot
     * savePasswordAndFinish writes.
     */
    private boolean patternMode = true;

    /**
     * Writes firstInput only to the slot for the current mode and leaves the other slot untouched.
     * It also stores the mode flag, so LockVerifyActivity reads back the matching slot. RESULT_OK
     * tells the caller that a password was set.
     */
    private void savePasswordAndFinish() {
        if (patternMode) {
            AppSettingsHelper.getInstance().setPatternPassword(firstInput);
        } else {
            AppSettingsHelper.getInstance().setNumberPassword(firstInput);
        }
        AppSettingsHelper.getInstance().setPatternMode(patternMode);
        LockManager.getInstance().reset();
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    private void initShakeAnimation() {
        // Moves the tip view 3 pixels to either side horizontally; CycleInterpolator(3) makes
        // three back-and-forth swings within the 600 ms.
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Input is blocked while the error shake is running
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
                // Once the shake ends, the pattern is cleared and drawing is allowed again; in
                // number mode only numberPwdView.reset() runs here.
                if (patternMode) {
                    patternLockView.clearPattern();
                    patternLockView.setInputEnabled(true);
                } else {
                    numberPwdView.reset();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The caller receives the outcome in onActivityResult under request, and a password was stored
     * only when RESULT_OK comes back. initView reads operationType back from the extra.
     */
    public static void start(Activity activity, int operationType, int request) {
        Intent intent = new Intent(activity, LockSettingActivity.class);
        intent.putExtra("key_operation_type", operationType);
        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onPatternTooShort(int count) {
        // Shows the four-point hint only when fewer than 4 points were drawn; any other count
        // leaves the tip unchanged.
        if (count < 4) {
            tipView.setText(R.string.video_least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    /**
     * Runs at start and on every style switch. It sets step back to 0 and clears both input views,
     * so switching style partway through discards a pending first entry. Outside types 2 and 3,
     * the switch for the current mode is hidden and the switch for the other mode is shown, so the
     * visible switch offers the other style.
     */
    public void refreshLockView() {
        step = 0;
        patternLockView.clearPattern();
        patternLockView.setInputEnabled(true);
        numberPwdView.reset();
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        if (patternMode) {
            tipView.setText(R.string.video_lock_check_pattern);
            patternLockView.setVisibility(View.VISIBLE);
            numberPwdView.setVisibility(View.INVISIBLE);
            numberLockView.setVisibility(View.INVISIBLE);
            patternStyleLayout.setVisibility(View.GONE);
            numberStyleLayout.setVisibility(View.VISIBLE);
        } else {
            tipView.setText(R.string.video_lock_check_password);
            patternLockView.setVisibility(View.INVISIBLE);
            numberPwdView.setVisibility(View.VISIBLE);
            numberLockView.setVisibility(View.VISIBLE);
            patternStyleLayout.setVisibility(View.VISIBLE);
            numberStyleLayout.setVisibility(View.GONE);
        }
        // Types 2 and 3 fix the mode, so both switches are hidden; INVISIBLE keeps the space they
        // take in the layout.
        if (operationType == 3 || operationType == 2) {
            patternStyleLayout.setVisibility(View.INVISIBLE);
            numberStyleLayout.setVisibility(View.INVISIBLE);
        }
        if (operationType == 1) {
            toolbar.setTitle(R.string.video_update_password);
        } else {
            toolbar.setTitle(R.string.video_private_video);
        }
    }

    @Override
    public void onInputLengthChanged(int length) {
        // Passes the keypad's current input length on to the indicator row.
        numberPwdView.updateIndicators(length);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(LockSettingActivity.this);
            }
        });
        tipView = findViewById(R.id.password_tip_view);

        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.setOnCompleteListener(this);

        numberPwdView = findViewById(R.id.number_lock_pwd_view);
        numberLockView = findViewById(R.id.number_lock_view);
        // The indicator row is given the keypad, and the activity itself receives the keypad's
        // completed input through onComplete.
        numberPwdView.setLockView(numberLockView);
        numberLockView.setOnCompleteListener(this);
        patternStyleLayout = findViewById(R.id.pattern_lock_style_layout);
        numberStyleLayout = findViewById(R.id.number_lock_style_layout);
        patternStyleLayout.setOnClickListener(this);
        numberStyleLayout.setOnClickListener(this);
        initShakeAnimation();
        // The mode has to be chosen here, after the views exist and before refreshLockView lays
        // them out. An unrecognised type keeps the field default of pattern mode.
        Intent intent = getIntent();
        if (intent != null) {
            operationType = intent.getIntExtra("key_operation_type", 0);
        }
        if (operationType == 0) {
            patternMode = true;
        } else if (operationType == 1) {
            patternMode = AppSettingsHelper.getInstance().isPatternMode();
        } else if (operationType == 3) {
            patternMode = true;
        } else if (operationType == 2) {
            patternMode = false;
        }
        refreshLockView();
    }

    @Override
    public void onComplete(String pwd) {
        // The first input is kept and must be repeated to confirm it
        if (step == 0) {
            // For example, drawing pattern A moves to step 1. Drawing A again saves it, while
            // drawing B shows the mismatch text and returns to step 0, so the next entry becomes
            // the new first entry.
            firstInput = pwd;
            if (patternMode) {
                patternLockView.clearPattern();
                tipView.setText(R.string.video_lock_confirm_pattern);
            } else {
                numberPwdView.reset();
                tipView.setText(R.string.video_lock_confirm_password);
            }
            step = 1;
        } else if (step == 1) {
            // Exact string comparison; the view is cleared before savePasswordAndFinish ends the
            // activity.
            if (pwd.equals(firstInput)) {
                if (patternMode) {
                    patternLockView.clearPattern();
                } else {
                    numberPwdView.reset();
                }
                savePasswordAndFinish();
            } else {
                step = 0;
                tipView.setText(patternMode ? R.string.video_pattern_not_match : R.string.video_password_not_match);
                tipView.setTextColor(Color.RED);
                tipView.startAnimation(shakeAnimation);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock_setting;
    }

    @Override
    public void onInputStarted() {
        // Fires when the user begins a new entry and restores the neutral prompt and theme text
        // colour after a red error message.
        tipView.setText(patternMode ? R.string.video_lock_check_pattern : R.string.video_lock_check_password);
        tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping a style switch only changes the mode and lays out the views again; nothing is
        // saved until both entries match.
        if (id == R.id.pattern_lock_style_layout) {
            patternMode = true;
            refreshLockView();
        } else if (id == R.id.number_lock_style_layout) {
            patternMode = false;
            refreshLockView();
        }
    }
}
