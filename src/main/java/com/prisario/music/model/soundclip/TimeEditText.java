package com.prisario.music.model.soundclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * A field for a time in "mm:ss.cc" (minutes, seconds, hundredths). A typed time is taken when the
 * field loses focus, on the keyboard's done key or by commitInput: it is kept between the minimum
 * and maximum time and passed to the listener.
 */
public class TimeEditText extends AppCompatEditText {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimeEditText editText, String timeText, int timeMillis);
    }

    private OnTimeChangedListener listener;
    private int minTime;
    private int maxTime = Integer.MAX_VALUE;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            commitInput();
            clearFocus();
            return false;
        });
    }

    /** 83450 ms gives "01:23.45". */
    public static String format(int millis) {
        millis = Math.max(millis, 0);
        return String.format(Locale.US, "%02d:%02d.%02d", millis / 60000, millis / 1000 % 60, millis / 10 % 100);
    }

    /** Reads "m:ss.cc", "ss.cc" or "ss"; -1 when the text is no time. */
    public static int parse(String text) {
        try {
            String[] parts = text.trim().split(":");
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            int minutes = parts.length > 1 ? Integer.parseInt(parts[0]) : 0;
            return (int) Math.round((minutes * 60 + seconds) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void setOnInputTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /** Takes the typed time; an empty field is passed on as empty with 0 ms. */
    public void commitInput() {
        String text = getText() == null ? "" : getText().toString();
        int millis = text.trim().isEmpty() ? 0 : parse(text);
        if (millis < 0) {
            return;
        }
        if (!text.trim().isEmpty()) {
            millis = Math.max(minTime, Math.min(maxTime, millis));
            setText(format(millis));
        }
        if (listener != null) {
            listener.onTimeChanged(this, text.trim().isEmpty() ? "" : format(millis), millis);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            commitInput();
        }
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = Math.max(minTime, 0);
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = Math.max(maxTime, 0);
    }
}
