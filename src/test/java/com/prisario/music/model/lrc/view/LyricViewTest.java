/*
 * Checks that LyricView draws the line for the playback time, shifted by the song's time offset,
 * in red across the middle band, and that dragging the lyrics while touch is enabled seeks
 * playback. Both tests parse the same three lines, set for 0, 10 and 20 s, into a default renderer
 * and lay the view out at 400 by 600. The helper draw renders the view into a bitmap, and the
 * helper has scans pixel rows of that bitmap for highlight red or for line white.
 */
package com.prisario.music.model.lrc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lb.library.AppManager;

import java.io.BufferedReader;
import java.io.StringReader;

import app.audio.AudioController;
import app.lyric2.LrcParser;
import lyric.PlayerListeners;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The line of the playback time (plus the song's offset) is drawn highlighted in the middle; a drag seeks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricViewTest {
    private static final int W = 400;
    private static final int H = 600;

    /**
     * Clears the canvas to black before each of the 80 passes, so the bitmap holds only the last
     * pass's pixels, and any drawing state that advances per frame gets 80 frames to advance
     * first.
     */
    private static Bitmap draw(LyricView view) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 80; i++) {
            canvas.drawColor(Color.BLACK);
            view.draw(canvas);
        }
        return bitmap;
    }

    /** Rows holding a pixel of the color: red for the highlight, white for the other lines. */
    private static boolean has(Bitmap bitmap, int fromY, int toY, boolean red) {
        // Scans the rows from fromY up to toY, with toY excluded, and returns at the first match.
        // A red pixel (green below 60) never also counts as white, so the two searches do not
        // overlap.
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < W; x++) {
                int c = bitmap.getPixel(x, y);
                boolean isRed = Color.red(c) > 180 && Color.green(c) < 60;
                boolean isWhite = Color.red(c) > 60 && Color.green(c) > 60 && Color.blue(c) > 60;
                if (red ? isRed : isWhite) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void highlightsTheLineOfThePlaybackTime() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
        view.setRenderer(new PlayerListeners(view).createDefaultRenderer(view, new LrcParser().parseReader(
                new BufferedReader(new StringReader("[00:00.00]AAAA\n[00:10.00]BBBB\n[00:20.00]CCCC\n")))));
        view.setCurrentTextColor(Color.RED);
        view.layout(0, 0, W, H);

        // At 12 s the 10 s line BBBB is current, so the red band must be 270 to 330 (H / 2 ± 30),
        // with white AAAA above it and white CCCC below it.
        view.setCurrentTime(12000);
        Bitmap second = draw(view);
        assertTrue(has(second, H / 2 - 30, H / 2 + 30, true));
        assertFalse(has(second, 0, H / 2 - 30, true));
        assertTrue(has(second, 0, H / 2 - 30, false)); // AAAA above
        assertTrue(has(second, H / 2 + 30, H, false)); // CCCC below

        // An offset of -5 s puts 12 s at 7 s: the first line is current, nothing above it.
        view.setTimeOffset(-5000);
        // 12000 - 5000 = 7000 ms is before 10 s, so AAAA becomes current and the rows above the
        // middle band must hold no white at all.
        Bitmap first = draw(view);
        assertTrue(has(first, H / 2 - 30, H / 2 + 30, true));
        assertFalse(has(first, 0, H / 2 - 30, false));
    }

    @Test
    public void draggingALineUpSeeksToIt() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // The lrcTouchable attribute set to "true" is what lets this view react to the drag below.
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(free.mediaplayer.mp3.audio.music.R.attr.lrcTouchable, "true").build());
        view.setRenderer(new PlayerListeners(view).createDefaultRenderer(view, new LrcParser().parseReader(
                new BufferedReader(new StringReader("[00:00.00]AAAA\n[00:10.00]BBBB\n[00:20.00]CCCC\n")))));
        view.layout(0, 0, W, H);
        // At 1 s the line AAAA is current, and drawing once before the touches gives the renderer
        // its line positions.
        view.setCurrentTime(1000);
        draw(view);
        float lineStep = view.getRenderer().getLyricData().getTop(1);

        long t = SystemClock.uptimeMillis();
        // The finger goes down at y = 300, moves 50 px up, then moves a further two line steps up
        // and lifts there. This carries the lyrics from AAAA past BBBB to CCCC, so the seek target
        // is 20 s.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 250 - lineStep * 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 250 - lineStep * 2, 0));

        assertEquals(20000, AudioController.getInstance().getPlayPosition());
    }
}
