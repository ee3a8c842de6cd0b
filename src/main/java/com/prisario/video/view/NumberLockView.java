/*
 * Builds a 4x3 grid of text keys in code and collects typed characters in a buffer. Each accepted
 * press changes the buffer, reports the new length to the optional input listener, and at four
 * characters hands the whole string to the callback. The buffer is not emptied on completion:
 * after that, only delete gets through until clearInput is called from outside.
 */
package com.prisario.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeManager;
import callback.NumberLockCallback;

/**
 * A number pad (1-9, 0 and delete) for a four-digit password. Each key press tells the input
 * listener the new length; the fourth digit completes the input.
 */
public class NumberLockView extends LinearLayout implements View.OnClickListener {
    private static final int LENGTH = 4;
    /**
     * The delete key's label and tag; onClick tells delete from digits by comparing tags with it.
     */
    private static final String DELETE = "\u232B";

    /** Told about the typing itself. */
    public interface OnInputListener {
        void onInputLengthChanged(int length);

        /** The first digit of a new input was typed. */
        void onInputStarted();
    }

    private final StringBuilder input = new StringBuilder();
    private boolean canClick = true;
    private NumberLockCallback callback;
    private OnInputListener inputListener;

    public NumberLockView(Context context) {
        this(context, null);
    }

    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Twelve labels read row by row, three per row; the empty label at index 9 fills the
        // bottom-left cell and gets no click listener.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int i = row * 3; i < row * 3 + 3; i++) {
                TextView key = new TextView(context);
                key.setText(keys[i]);
                // The tag carries the label, which onClick reads back as the typed character.
                key.setTag(keys[i]);
                key.setTextSize(26);
                key.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
                key.setGravity(Gravity.CENTER);
                // 64 dp in pixels, for example 128 px at density 2.
                key.setMinHeight((int) (64 * getResources().getDisplayMetrics().density));
                if (!keys[i].isEmpty()) {
                    key.setOnClickListener(this);
                }
                // Width 0 with weight 1 splits each row into three equal cells.
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The callback gets the finished password; when it is also an OnInputListener, the key presses too. */
    public void setOnCompleteListener(NumberLockCallback callback) {
        this.callback = callback;
        // Only a callback that also implements OnInputListener hears key presses; otherwise those
        // notices are dropped.
        this.inputListener = callback instanceof OnInputListener ? (OnInputListener) callback : null;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /** Forgets the digits typed so far. */
    public void clearInput() {
        input.setLength(0);
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        // With canClick false every key is ignored. With four characters typed, only delete
        // passes, so a fifth digit does nothing but the last one can still be taken back.
        if (!canClick || (input.length() >= LENGTH && !DELETE.equals(key))) {
            return;
        }
        if (DELETE.equals(key)) {
            // Delete on an empty input reports nothing.
            if (input.length() == 0) {
                return;
            }
            input.setLength(input.length() - 1);
        } else {
            input.append(key);
            // Fires whenever the length becomes 1, including after deleting back to empty and
            // typing again.
            if (input.length() == 1 && inputListener != null) {
                inputListener.onInputStarted();
            }
        }
        if (inputListener != null) {
            inputListener.onInputLengthChanged(input.length());
        }
        // Fires each time the length reaches four, so typing four, deleting one and typing again
        // calls onComplete twice.
        if (input.length() == LENGTH && callback != null) {
            callback.onComplete(input.toString());
        }
    }
}
