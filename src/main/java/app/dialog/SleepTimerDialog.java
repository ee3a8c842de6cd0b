/*
 * Lets the user pick a sleep timer length, the action taken when it ends and an after-play option,
 * and shows the live countdown. onCreateContentView reads the current length from AudioController
 * into both minutes and initialMinutes, wires every item to onClick, and registers the dialog as a
 * sleep listener until onDestroyView removes it. Preset items and the custom time picker, whose
 * result comes in through onEvent, only change minutes and the check marks. The timer restarts
 * only when Save is tapped with a new, non-negative value. onTimerStateChanged updates the
 * countdown text and clears the selection when the timer reaches its end state.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.DialogHelper;
import app.popup.ListDialog;

import com.prisario.music.activity.base.BMusicActivity;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;

import app.audio.AudioController;
import app.audio.MusicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.timer.SleepTimerCallback;

import app.base.BaseDialog;

import util.ClickGuard;

public class SleepTimerDialog extends BaseDialog implements View.OnClickListener, AudioController.PlayerListener {
    /**
     * The length when the dialog opened, or -1 once the timer finishes. Saving restarts the timer
     * only if the choice differs from this.
     */
    private int initialMinutes;
    /**
     * The current choice behind the check marks: 0 or less selects the close item, and any value
     * outside 10, 20, 30, 60 and 90 selects the custom item.
     */
    private int minutes;

    private ImageView closeCheck;
    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;

    private ImageView customCheck;
    private TextView customTimeText;
    private TextView operationText;
    private ImageView checkBox;
    private TextView timeText;

    // Set before notifying listeners ourselves, so the resulting callback is ignored once
    private boolean skipNextUpdate;

    /**
     * Clears every check mark and hides the custom label, so that updateSelection can then mark
     * exactly one item.
     */
    private void resetSelection() {
        closeCheck.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);
        customTimeText.setVisibility(View.INVISIBLE);
    }

    public static SleepTimerDialog newInstance() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        return dialog;
    }

    private void updateSelection() {
        resetSelection();
        // Non-positive values, including the -1 set when the timer ends, select the close item.
        if (minutes <= 0) {
            closeCheck.setSelected(true);
        } else if (minutes == 10) {
            check10.setSelected(true);
        } else if (minutes == 20) {
            check20.setSelected(true);
        } else if (minutes == 30) {
            check30.setSelected(true);
        } else if (minutes == 60) {
            check60.setSelected(true);
        } else if (minutes == 90) {
            check90.setSelected(true);
        } else {
            customCheck.setSelected(true);
            customTimeText.setVisibility(View.VISIBLE);
            // For example, 75 minutes splits into 1 and 15, giving 1, the hour string, a space, 15
            // and the mins string. 120 gives 2 and the hours string with no trailing space. The
            // singular strings are used only for exactly 1.
            int hour = minutes / 60;
            int minute = minutes % 60;
            StringBuilder customText = new StringBuilder();
            if (hour > 0) {
                customText.append(hour);
                customText.append(" ");
                customText.append(getString(hour == 1 ? R.string.hour : R.string.hours));
                if (minute > 0)
                    customText.append(" ");
            }
            if (minute > 0) {
                customText.append(minute);
                customText.append(" ");
                customText.append(getString(minute == 1 ? R.string.min : R.string.mins));
            }
            customTimeText.setText(customText.toString());
        }
    }

    private void updateOperationText() {
        // Operation 0 shows the stop-playing text; any other stored value shows the exit-player
        // text.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void showOperationMenu() {
        List<String> items = new ArrayList<>(2);
        items.add(getString(R.string.sleep_stop_playing));
        items.add(getString(R.string.sleep_exit_player));
        ListDialog.ListDialogOptions options = DialogBuilders.createListOptions(activity, null, items);
        // List positions 0 and 1 match the stored operation values, so the saved value marks the
        // current row and the tapped position is stored as is.
        options.checkedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        options.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.dismissAll();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                updateOperationText();
                skipNextUpdate = true;
                // Tells the sleep listeners about the new operation; in state 1, the end text
                // shown depends on it.
                AudioController.getInstance().notifySleepListeners();
            }
        };
        ListDialog.show(activity, options);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_sleep, container, false);
        dialogView.findViewById(R.id.save).setOnClickListener(this);
        timeText = dialogView.findViewById(R.id.sleep_time);
        // Both start equal, so tapping Save without a change leaves the running timer alone.
        minutes = initialMinutes = AudioController.getInstance().getSleepMinutes();

        View closeLayout = dialogView.findViewById(R.id.sleep_item_close);
        closeCheck = closeLayout.findViewById(R.id.sleep_item_close_check);
        closeLayout.setOnClickListener(this);

        View check10Layout = dialogView.findViewById(R.id.sleep_item_10);
        check10 = check10Layout.findViewById(R.id.sleep_item_10_check);
        check10Layout.setOnClickListener(this);

        View check20Layout = dialogView.findViewById(R.id.sleep_item_20);
        check20 = check20Layout.findViewById(R.id.sleep_item_20_check);
        check20Layout.setOnClickListener(this);

        View check30Layout = dialogView.findViewById(R.id.sleep_item_30);
        check30 = check30Layout.findViewById(R.id.sleep_item_30_check);
        check30Layout.setOnClickListener(this);

        View check60Layout = dialogView.findViewById(R.id.sleep_item_60);
        check60 = check60Layout.findViewById(R.id.sleep_item_60_check);
        check60Layout.setOnClickListener(this);

        View check90Layout = dialogView.findViewById(R.id.sleep_item_90);
        check90 = check90Layout.findViewById(R.id.sleep_item_90_check);
        check90Layout.setOnClickListener(this);

        View checkCustomLayout = dialogView.findViewById(R.id.sleep_item_custom);
        customCheck = checkCustomLayout.findViewById(R.id.sleep_item_custom_check);
        checkCustomLayout.setOnClickListener(this);
        customTimeText = checkCustomLayout.findViewById(R.id.sleep_item_custom_time);
        // Must run after all check views and customTimeText are found, because it touches each of
        // them.
        updateSelection();

        dialogView.findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        dialogView.findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = dialogView.findViewById(R.id.sleep_item_operation_text);
        checkBox = dialogView.findViewById(com.google.android.material.R.id.checkbox);
        updateOperationText();
        // The checkbox mirrors the stored after-play preference; onClick toggles both together.
        checkBox.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());


        // Registered here and removed in onDestroyView; the direct call fills the time text with
        // the current state without waiting for the next callback.
        AudioController.getInstance().addSleepListener(this);
        onTimerStateChanged(AudioController.getInstance().getSleepTimerState(), AudioController.getInstance().getRemainingTime());
        return dialogView;
    }

    @Override
    public void onEvent(Object mode) {
        // The custom picker's result arrives as a SleepTimeEvent; events of other types are
        // ignored.
        if (mode instanceof TimePickerDialog.SleepTimeEvent) {
            setMinutes(((TimePickerDialog.SleepTimeEvent) mode).minutes);
        }
    }

    public void applySleepTimer() {
        // For example, opening at 30 and picking 60 restarts the timer at 60 minutes, while
        // picking 30 again leaves it untouched. Choosing close (0) after 30 also passes, so
        // startTimer gets 0. The dialog closes either way.
        if (minutes != initialMinutes && minutes >= 0) {
            AudioController.getInstance().startTimer(activity, minutes, TimeUnit.MINUTES, new SleepTimerCallback());
        }
        dismiss();
    }


    public void setMinutes(int minutes) {
        // Only the check marks change; nothing takes effect until Save.
        this.minutes = minutes;
        updateSelection();
    }

    @Override
    public void onTimerStateChanged(int playState, long duration) {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }

        // State 0 shows the formatted remaining duration, 2 clears the text and the selection, and
        // 1 shows the end text for the stored operation; any other state changes nothing.
        switch (playState) {
            case 0: {
                timeText.setText(MusicUtil.formatTime(duration));
            }
            break;
            case 2: {
                timeText.setText("");
                // Using -1 rather than 0 makes applySleepTimer skip the restart unless the user
                // picks an item.
                minutes = initialMinutes = -1;
                updateSelection();
            }
            break;
            case 1: {
                if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                    timeText.setText(R.string.sleep_end_stop);
                } else {
                    timeText.setText(R.string.sleep_end_exit);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save: {
                applySleepTimer();
            }
            break;
            case R.id.sleep_item_operation_1: {
                showOperationMenu();
            }
            break;
            case R.id.sleep_item_operation_2: {
                // Turning the option off also cancels any running sleep timer; turning it on only
                // stores the preference.
                boolean selected = !checkBox.isSelected();
                checkBox.setSelected(selected);
                MusicPreferences.getInstance().setTimerAfterPlay(selected);
                if (!selected) {
                    AudioController.getInstance().cancelSleepTimer();
                }
            }
            break;
            case R.id.sleep_item_close: {
                // The close item stores 0, which applySleepTimer passes to startTimer only if it
                // differs from the opening value.
                setMinutes(0);
            }
            break;
            case R.id.sleep_item_10: {
                setMinutes(10);
            }
            break;
            case R.id.sleep_item_20: {
                setMinutes(20);
            }
            break;
            case R.id.sleep_item_30: {
                setMinutes(30);
            }
            break;
            case R.id.sleep_item_60: {
                setMinutes(60);
            }
            break;
            case R.id.sleep_item_90: {
                setMinutes(90);
            }
            break;
            case R.id.sleep_item_custom: {
                // Opening depends on ClickGuard.canClick. The picker starts at the current hours
                // and minutes (e.g. 75 gives 1 and 15), and the cast requires a BMusicActivity
                // host.
                if (ClickGuard.canClick()) {
                    TimePickerDialog.newInstance(minutes / 60, minutes % 60).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                }
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, because onTimerStateChanged writes to
        // timeText, which belongs to this view.
        AudioController.getInstance().removeSleepListener(this);
        super.onDestroyView();
    }
}
