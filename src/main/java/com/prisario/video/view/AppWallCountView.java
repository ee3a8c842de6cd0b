/*
 * Draws a short text badge, "7" by default, centred in a square view. The square's side comes from
 * the text height at 8dp plus 3dp. Text longer than one character is drawn at 72% of that size.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AppWallCountView extends View {
    private Paint paint;
    private String text = "7";
    private float textSize;

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 8dp to pixels and truncates to a whole number; at density 2.0 this gives 16px.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full size is set before reading the metrics, because onDraw may have left the paint
        // at the reduced 72% size.
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Side = ceil(descent − ascent) + 3dp in pixels. For example, a 19px text height at
        // density 2.0 gives 19 + 6 = 25.
        int size = (int) Math.ceil(metrics.descent - metrics.ascent)
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics());
        int widthSpce = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The same exact spec is passed for both dimensions, so the view is always square whatever
        // the parent asks for.
        super.onMeasure(widthSpce, widthSpce);
    }

    /**
     * Returns the baseline that centres the text vertically: centerY − descent + (bottom − top) /
     * 2. For example, centerY 10, descent 4 and bottom − top 20 give 10 − 4 + 10 = 16.
     */
    public static float getCenteredBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float centeredBaseline = centerY - metrics.descent;
        float adjustBaseline = (metrics.bottom - metrics.top) / 2;
        centeredBaseline = centeredBaseline + adjustBaseline;
        return centeredBaseline;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        // Opaque red when highlighted, opaque white otherwise. The new colour appears on the next
        // draw.
        paint.setColor(highlighted ? 0xffff0000 : 0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Multi-character text is shrunk and nudged 0.5px up. A single character keeps the full
        // size and is nudged 0.5px left and 2px up.
        if (text != null && text.length() > 1) {
            paint.setTextSize(textSize * 0.72f);
            canvas.drawText(text.toString(), getWidth() / 2f,
                    getCenteredBaseline(paint, getHeight() / 2f) - 0.5f, paint);
        } else {
            paint.setTextSize(textSize);
            canvas.drawText(text.toString(), getWidth() / 2f - 0.5f,
                    getCenteredBaseline(paint, getHeight() / 2f) - 2, paint);
        }
    }
}
