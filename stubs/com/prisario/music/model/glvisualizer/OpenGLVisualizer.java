package com.prisario.music.model.glvisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the app's OpenGL visualizer renderer (a GLSurfaceView with shader scenes), which
 * cannot be had here. This plain View keeps its interface: a type (scene) the user cycles with
 * toggle(), frames (FFT bytes) fed through processFrame, and pause/resume/reset; it draws the
 * frame as simple bars, coloured by type.
 */
public class OpenGLVisualizer extends View {
    public static final int TYPE_COUNT = 4;
    private static final int[] COLORS = {Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.GREEN};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] frame = new byte[0];
    private int type;
    private boolean paused;

    public OpenGLVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = ((type % TYPE_COUNT) + TYPE_COUNT) % TYPE_COUNT;
        invalidate();
    }

    /** The next scene. */
    public void toggle() {
        setType(type + 1);
    }

    public void processFrame(boolean playing, byte[] data) {
        if (!paused) {
            frame = playing && data != null ? data.clone() : new byte[0];
            postInvalidate();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void reset() {
        frame = new byte[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bars = Math.min(32, frame.length / 2);
        paint.setColor(COLORS[type]);
        for (int i = 0; i < bars; i++) {
            float magnitude = (float) Math.hypot(frame[2 * i], frame[2 * i + 1]) / 128f;
            float w = getWidth() / (float) bars;
            canvas.drawRect(i * w + 1, getHeight() * (1 - Math.min(1f, magnitude)), (i + 1) * w - 1, getHeight(), paint);
        }
    }
}
