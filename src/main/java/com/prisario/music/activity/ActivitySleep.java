/*
 * Lets the user pick a sleep timer length from fixed choices (10, 20, 30, 60 or 90 minutes, off,
 * or a custom number), plus what happens when it runs out. Choices only change the fields
 * sleepMinutes and timerChanged and the radio buttons; the timer is started only when the user
 * leaves, through onBackPressed and applySleepTimer. Preferences for the after-timer action and
 * for waiting until the track ends are written as soon as they change. The screen registers as a
 * sleep listener in initView and unregisters in onDestroy. ignoreTimerEvent lets it skip the one
 * callback that its own notification causes.
 */
package com.prisario.music.activity;

import app.timer.SleepTimerCallback;

import util.EditTextStyle;
import util.StatusBarUtil;
import util.ToastUtil;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import dialog.DialogHelper;
import app.popup.ListDialog;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import skin.SkinManager;

import app.theme.ThemeViewApplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;
import helper.ToolbarUtil;

import app.audio.AudioController;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, AudioController.PlayerListener {
    private AppCompatRadioButton check10;
    private AppCompatRadioButton check20;
    private AppCompatRadioButton check30;
    private AppCompatRadioButton check60;
    private AppCompatRadioButton check90;
    private AppCompatRadioButton closeCheck;
    private AppCompatRadioButton customCheck;
    private EditText customEdit;
    /**
     * Set just before notifySleepListeners and cleared by the next onTimerStateChanged, so that
     * callback leaves the selection alone.
     */
    private boolean ignoreTimerEvent;
    private ImageView operationCheck;
    private TextView operationText;
    /**
     * Minutes for the selected fixed item; 0 means the close item, and any value that matches no
     * fixed item selects the custom item.
     */
    private int sleepMinutes;
    /**
     * Becomes true on any item click or custom text edit. While false, leaving the screen does not
     * touch the running timer.
     */
    private boolean timerChanged;

    /**
     * Clears every one of the seven buttons, so callers can then check exactly one.
     */
    private void clearChecks() {
        this.closeCheck.setChecked(false);
        this.check10.setChecked(false);
        this.check20.setChecked(false);
        this.check30.setChecked(false);
        this.check60.setChecked(false);
        this.check90.setChecked(false);
        this.customCheck.setChecked(false);
    }

    /**
     * Only a changed timer is restarted. With the custom item, the text is parsed; empty or
     * non-numeric text leaves 0, and a 0 shows an input error and returns before AndroidUtil.end,
     * so the user stays on the screen to fix it. For a fixed item, sleepMinutes goes through as
     * is, 0 for the close item.
     */
    private void applySleepTimer() {
        if (this.timerChanged) {
            int minutes = 0;
            if (this.customCheck.isChecked()) {
                try {
                    minutes = Integer.parseInt(this.customEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (minutes == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            } else {
                minutes = this.sleepMinutes;
            }
            AudioController.getInstance().startTimer(this, minutes, TimeUnit.MINUTES, new SleepTimerCallback());
        }
        AndroidUtil.end(this);
    }

    private void updateCheckedItem() {
        clearChecks();
        // For example, 45 minutes matches no fixed value and checks the custom item, and any value
        // of 0 or below checks close.
        int minutes = this.sleepMinutes;
        (minutes <= 0 ? this.closeCheck : minutes == 10 ? this.check10 : minutes == 20 ? this.check20 : minutes == 30 ? this.check30 : minutes == 60 ? this.check60 : minutes == 90 ? this.check90 : this.customCheck).setChecked(true);
    }

    private void updateOperationText() {
        TextView textView;
        int textRes;
        // Preference 0 means stop playing and any other value means exit player, the same order as
        // the dialog list in showOperationDialog.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            textView = this.operationText;
            textRes = R.string.sleep_stop_playing;
        } else {
            textView = this.operationText;
            textRes = R.string.sleep_exit_player;
        }
        textView.setText(textRes);
    }

    private void selectCustomItem() {
        clearChecks();
        this.customCheck.setChecked(true);
    }

    private void showOperationDialog() {
        List<String> operations = new ArrayList<>(2);
        operations.add(getString(R.string.sleep_stop_playing));
        operations.add(getString(R.string.sleep_exit_player));
        ListDialog.ListDialogOptions builder = DialogBuilders.createListOptions(this);
        builder.items = operations;
        // The list position is saved directly as the preference value, so the order of the two
        // items must match updateOperationText.
        builder.selectedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogHelper.dismissAll();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                ActivitySleep.this.updateOperationText();
                ActivitySleep.this.ignoreTimerEvent = true;
                AudioController.getInstance().notifySleepListeners();
            }
        };
        ListDialog.show(this, builder);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySleep.this.onBackPressed();
            }
        });
        ToolbarUtil.applyTheme(toolbar);
        // Reads the current timer length before updateCheckedItem uses it to choose the checked
        // button.
        this.sleepMinutes = AudioController.getInstance().getSleepMinutes();
        findViewById(R.id.sleep_item_close).setOnClickListener(this);
        findViewById(R.id.sleep_item_10).setOnClickListener(this);
        findViewById(R.id.sleep_item_20).setOnClickListener(this);
        findViewById(R.id.sleep_item_30).setOnClickListener(this);
        findViewById(R.id.sleep_item_60).setOnClickListener(this);
        findViewById(R.id.sleep_item_90).setOnClickListener(this);
        findViewById(R.id.sleep_item_custom).setOnClickListener(this);
        this.closeCheck = (AppCompatRadioButton) findViewById(R.id.sleep_item_close_check);
        this.check10 = (AppCompatRadioButton) findViewById(R.id.sleep_item_10_check);
        this.check20 = (AppCompatRadioButton) findViewById(R.id.sleep_item_20_check);
        this.check30 = (AppCompatRadioButton) findViewById(R.id.sleep_item_30_check);
        this.check60 = (AppCompatRadioButton) findViewById(R.id.sleep_item_60_check);
        this.check90 = (AppCompatRadioButton) findViewById(R.id.sleep_item_90_check);
        this.customCheck = (AppCompatRadioButton) findViewById(R.id.sleep_item_custom_check);
        this.customEdit = (EditText) findViewById(R.id.sleep_item_custom_edit);
        updateCheckedItem();
        if (this.customCheck.isChecked()) {
            // The text is filled before the watcher is added below, so this first fill neither
            // selects custom nor sets timerChanged.
            this.customEdit.setText(String.valueOf(this.sleepMinutes));
        }
        this.customEdit.addTextChangedListener(this);
        // Limits custom input to four characters, at most 9999 minutes.
        EditTextStyle.setMaxLength(this.customEdit, 4);
        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        this.operationText = (TextView) findViewById(R.id.sleep_item_operation_text);
        this.operationCheck = (ImageView) findViewById(R.id.sleep_item_operation_check);
        updateOperationText();
        this.operationCheck.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
        // Paired with removeSleepListener in onDestroy.
        AudioController.getInstance().addSleepListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onThemeChanged(SkinAttributes skinTheme) {
        super.onThemeChanged(skinTheme);
        ((ThemeViewApplier) SkinManager.getInstance().getSkinAwareItem()).tintEditText(this.customEdit, skinTheme);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTimerStateChanged(int state, long remaining) {
        // Uses up the flag set by showOperationDialog and ignores this one callback.
        if (this.ignoreTimerEvent) {
            this.ignoreTimerEvent = false;
        } else if (state == AudioController.SLEEP_FINISHED) {
            this.sleepMinutes = 0;
            // This setText also runs onTextChanged, which selects custom and sets timerChanged.
            // The two lines after it undo that, checking close and clearing the flag, so their
            // order matters.
            this.customEdit.setText(String.valueOf(15));
            this.timerChanged = false;
            updateCheckedItem();
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling is never called. The screen closes only through applySleepTimer,
        // and not at all after a custom input error.
        applySleepTimer();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int minutes = 0;
        switch (id) {
            case R.id.sleep_item_10:
                this.timerChanged = true;
                minutes = 10;
                break;
            case R.id.sleep_item_20:
                this.timerChanged = true;
                minutes = 20;
                break;
            case R.id.sleep_item_30:
                this.timerChanged = true;
                minutes = 30;
                break;
            case R.id.sleep_item_60:
                this.timerChanged = true;
                minutes = 60;
                break;
            case R.id.sleep_item_90:
                this.timerChanged = true;
                minutes = 90;
                break;
            // minutes stays 0, which updateCheckedItem maps to the close item.
            case R.id.sleep_item_close:
                this.timerChanged = true;
                break;
            case R.id.sleep_item_custom:
                this.timerChanged = true;
                // Returns before sleepMinutes is set, so sleepMinutes keeps its old value;
                // applySleepTimer reads the custom text instead.
                selectCustomItem();
                return;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                return;
            case R.id.sleep_item_operation_2:
                // Switches the wait-until-track-ends option. Turning it off also cancels any
                // running sleep timer, and turning it on only saves the preference.
                boolean afterPlay = !this.operationCheck.isSelected();
                this.operationCheck.setSelected(afterPlay);
                MusicPreferences.getInstance().setTimerAfterPlay(afterPlay);
                if (afterPlay) {
                    return;
                }
                AudioController.getInstance().cancelSleepTimer();
                return;
            default:
                return;
        }
        // Reached only by the five fixed items and the close item.
        this.sleepMinutes = minutes;
        updateCheckedItem();
    }

    @Override
    protected void onDestroy() {
        AudioController.getInstance().removeSleepListener(this);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit, even one that leaves the text empty, checks the custom item and marks the
        // timer as changed.
        selectCustomItem();
        if (this.timerChanged) {
            return;
        }
        this.timerChanged = true;
    }
}
