package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index beside a list: one letter per row ("#" for titles that do not start with a
 * letter). Touching or dragging over it reports the letter under the finger; while touched the bar
 * shows a rounded thumb behind the letters. The current letter is drawn in the selected colour.
 */
public class RecyclerIndexBar extends View {
    private static final String[] DEFAULT_LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Told which letter the finger is over, and when the finger leaves the bar.
     */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index, String letter);

        void onIndexReleased();
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private String[] letters = DEFAULT_LETTERS;
    private int textColor = 0x8affffff;
    private int selectedColor = 0xffffda48;
    private int currentIndex = -1;
    private boolean touching;
    private OnIndexSelectedListener listener;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        thumbPaint.setColor(0x0dffffff);
    }

    /**
     * thumbColor fills the bar while touched, color draws the letters and selectedColor the
     * current one.
     */
    public void setColors(int thumbColor, int color, int selectedColor) {
        thumbPaint.setColor(thumbColor);
        this.textColor = color;
        this.selectedColor = selectedColor;
        invalidate();
    }

    /**
     * The letters to show, top to bottom; null or empty restores "#" and A-Z.
     */
    public void setLetters(String[] letters) {
        this.letters = letters == null || letters.length == 0 ? DEFAULT_LETTERS : letters;
        if (currentIndex >= this.letters.length) {
            currentIndex = -1;
        }
        invalidate();
    }

    public String[] getLetters() {
        return letters;
    }

    /**
     * Marks the letter of the list's first visible row; -1 marks none.
     */
    public void setCurrentIndex(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            invalidate();
        }
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float row = rowHeight();
                int index = row <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / row);
                index = Math.max(0, Math.min(letters.length - 1, index));
                if (index != currentIndex || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    currentIndex = index;
                    if (listener != null) {
                        listener.onIndexSelected(index, letters[index]);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (listener != null) {
                    listener.onIndexReleased();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touching) {
            thumbRect.set(0, 0, getWidth(), getHeight());
            float radius = getWidth() / 2f;
            canvas.drawRoundRect(thumbRect, radius, radius, thumbPaint);
        }
        float row = rowHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineOffset = (row - metrics.bottom - metrics.top) / 2f;
        for (int i = 0; i < letters.length; i++) {
            textPaint.setColor(i == currentIndex ? selectedColor : textColor);
            canvas.drawText(letters[i], x, getPaddingTop() + i * row + baselineOffset, textPaint);
        }
    }
}
