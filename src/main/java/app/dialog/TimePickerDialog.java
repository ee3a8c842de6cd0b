/*
 * Lets the user pick an hour and a minute on two cyclic wheels and stores the total, in minutes,
 * under "sleep_time". The starting values come from the arguments when newInstance was given a
 * positive value. Otherwise they come from the saved preference, split into hours and minutes.
 * Both values are clamped to the wheel ranges before the wheels are positioned. On OK the selected
 * labels are parsed back and combined into minutes, then saved and sent out as a SleepTimeEvent
 * through AudioController.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.view.wheelview.WheelView;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;

import app.audio.AudioController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import skin.SkinAttributes;

import app.base.BaseDialog;

import util.StringUtil;

public class TimePickerDialog extends BaseDialog implements View.OnClickListener {

  private WheelView minuteWheel;
  private WheelView hourWheel;
  /**
   * These hold the clamped starting selection and are also the fallback when a wheel label fails
   * to parse.
   */
  private int minute = 0, hour = 0;

  public static TimePickerDialog newInstance(int hour, int minutes) {
    TimePickerDialog timePickerDialog = new TimePickerDialog();
    // With 0 and 0, or with negative values, no arguments are set, so the dialog falls back to the
    // stored preference.
    if (hour > 0 || minutes > 0) {
      Bundle bundle = new Bundle();
      bundle.putInt("hours", hour);
      bundle.putInt("minutes", minutes);
      timePickerDialog.setArguments(bundle);
    }
    return timePickerDialog;
  }

  private void populateWheels() {
    // The first ten labels are zero-padded so that every label has two digits, and list index i
    // holds the label for value i.
    List<String> loop10 = Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08", "09");
    
    List<String> hours = new ArrayList<>(24);
    hours.addAll(loop10);
    for (int i = 10; i <= 23; i++) {
      hours.add(String.valueOf(i));
    }

    List<String> minutes = new ArrayList<>(60);
    minutes.addAll(loop10);
    for (int i = 10; i <= 59; i++) {
      minutes.add(String.valueOf(i));
    }
    
    hourWheel.setData(hours);
    minuteWheel.setData(minutes);
  }

  @Override
  public View onCreateContentView(
      LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    Bundle arguments = getArguments();
    if (arguments != null) {
      hour = arguments.getInt("hours");
      minute = arguments.getInt("minutes");
    } else {
      // Example: a stored value of 135 gives hour 2 and minute 15; a missing value gives 0 and 0.
      int sleepTimeout = MusicPreferences.getInstance().getInt("sleep_time", 0);
      hour = sleepTimeout / 60;
      minute = sleepTimeout % 60;
    }
    // Clamping keeps positions inside the wheels: 1500 stored minutes give hour 25, which becomes
    // 23, and any negative value becomes 0.
    hour = Math.max(0, Math.min(23, hour));
    minute = Math.max(0, Math.min(59, minute));
    View view = inflater.inflate(R.layout.dialog_time_picker, container, false);
    view.findViewById(R.id.ok).setOnClickListener(this);
    view.findViewById(R.id.cancel).setOnClickListener(this);

    hourWheel = view.findViewById(R.id.wheel_hour);
    minuteWheel = view.findViewById(R.id.wheel_minute);

    hourWheel.setCyclicEnabled(true);
    minuteWheel.setCyclicEnabled(true);

    populateWheels();
    
    // Because index equals value, hour and minute can be used directly as wheel positions.
    hourWheel.setDefaultPosition(hour);
    minuteWheel.setDefaultPosition(minute);
    return view;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.cancel) {
      dismiss();
    } else if (id == R.id.ok) {
      dismiss();
      // parseIntOrDefault turns "07" into 7 and falls back to the starting value if the parse
      // fails. The local minute shadows the field and holds the total: 1 hour and 30 minutes give
      // 90.
      int hours = StringUtil.parseIntOrDefault((String) hourWheel.getCurrentItem(), hour);
      int mins = StringUtil.parseIntOrDefault((String) minuteWheel.getCurrentItem(), minute);
      int minute = hours * 60 + mins;
      MusicPreferences.getInstance().putInt("sleep_time", minute);
      AudioController.getInstance().notifyListeners(new SleepTimeEvent(minute));
    }
  }

  @Override
  public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
    if ("wheelView".equals(tag) && view instanceof WheelView) {
      WheelView picker = (WheelView) view;
      picker.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
      picker.setSelectedTextColor(attributes.getTextColor());
      picker.setTextColor(attributes.getTextColor());
      // Shows three rows per wheel with no selection indicator, since the indicator colour is
      // transparent.
      picker.setVisibleItemCount(3);
      picker.setIndicatorColor(Color.TRANSPARENT);
      return true;
    }
    return super.applySkin(attributes, tag, view);
  }

  /**
   * Carries the total time in minutes, the same value that was just saved under "sleep_time".
   */
  public static class SleepTimeEvent {
    public int minutes;

    public SleepTimeEvent(int minutes) {
      this.minutes = minutes;
    }
  }
}
