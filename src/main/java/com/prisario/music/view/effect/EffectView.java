/*
 * setWaveData folds each waveform frame into 64 levels that decay between frames, and onDraw draws
 * those levels in a ring outside a base circle at 72% of half the smaller side. setPlayState gates
 * input and clears the levels when stopped. The setters only store a value and redraw.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The visualizer effect drawn around the album disc from the Visualizer's waveform bytes. Type -1
 * is off; the other types cycle through bars, rings and a wave line. The colour is the cover's, or
 * white when the default colour is on.
 */
public class EffectView extends View {
    /**
     * Number of samples taken around the circle, one per bar or dot.
     */
    private static final int POINTS = 64;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Per-point loudness from 0 to 1, lowered by decay and raised by new frames.
     */
    private final float[] levels = new float[POINTS];
    private int type = -1;
    private int color = Color.WHITE;
    private boolean defaultColor = true;
    /**
     * Starts false, so frames are ignored until setPlayState(true).
     */
    private boolean playing;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setEffectDrawable(int type) {
        this.type = type;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setEnabledDefaultColor(boolean enabled) {
        this.defaultColor = enabled;
        invalidate();
    }

    /** While stopped the effect rests flat. */
    public void setPlayState(boolean playing) {
        this.playing = playing;
        if (!playing) {
            java.util.Arrays.fill(levels, 0f);
        }
        invalidate();
    }

    /** Takes a waveform frame (unsigned 8 bit, 128 = silence). */
    public void setWaveData(byte[] data) {
        if (!playing || data == null || data.length == 0) {
            return;
        }
        // Stride between samples, e.g. 1024 bytes gives 16; shorter data gives 1, and the index
        // below is clamped to the last byte.
        int step = Math.max(1, data.length / POINTS);
        for (int i = 0; i < POINTS; i++) {
            // Masking reads the byte as unsigned; the distance from 128 is the loudness, e.g. 200
            // gives 72, a level of 0.5625.
            int amplitude = Math.abs((data[Math.min(i * step, data.length - 1)] & 0xff) - 128);
            // Falls to 70% of the last level unless the new sample is louder, e.g. 1.0 then
            // silence gives 0.7, 0.49 and so on.
            levels[i] = Math.max(amplitude / 128f, levels[i] * 0.7f);
        }
        invalidate();
    }

    /** The player screen's name for setWaveData. */
    public void setCoverBytes(byte[] data) {
        setWaveData(data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float base = Math.min(cx, cy) * 0.72f;
        // For a 400x300 view, half the smaller side is 150, so base is 108 and room is 42.
        float room = Math.min(cx, cy) - base;
        paint.setColor(defaultColor ? Color.WHITE : color);
        // Thicker lines for more room, e.g. room 42 gives 3.5, never thinner than 2.
        paint.setStrokeWidth(Math.max(2f, room / 12f));
        // Types cycle modulo 3: 0 bars, 1 rings, 2 dots; negative types returned earlier.
        switch (type % 3) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < POINTS; i++) {
                    double angle = Math.PI * 2 * i / POINTS;
                    // Silence still shows a bar 10% of the room long.
                    float outer = base + room * (0.1f + 0.9f * levels[i]);
                    canvas.drawLine(cx + (float) Math.cos(angle) * base, cy + (float) Math.sin(angle) * base,
                            cx + (float) Math.cos(angle) * outer, cy + (float) Math.sin(angle) * outer, paint);
                }
                break;
            case 1:
                paint.setStyle(Paint.Style.STROKE);
                // Mean of all levels, so the rings swell with overall loudness.
                float avg = 0;
                for (float level : levels) {
                    avg += level / POINTS;
                }
                for (int ring = 1; ring <= 3; ring++) {
                    // Outer rings are fainter: alpha 127, 85 and 63 for rings 1 to 3.
                    paint.setAlpha(255 / (ring + 1));
                    canvas.drawCircle(cx, cy, base + room * ring / 3f * (0.3f + 0.7f * avg), paint);
                }
                break;
            default:
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < POINTS; i++) {
                    double angle = Math.PI * 2 * i / POINTS;
                    // Dots sit at 15% of the room when silent and reach the outer edge at full
                    // level; each has half the stroke width as radius.
                    float radius = base + room * (0.15f + 0.85f * levels[i]);
                    canvas.drawCircle(cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, paint.getStrokeWidth() / 2, paint);
                }
                break;
        }
    }
}
