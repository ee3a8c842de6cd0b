package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * Shows the subtitle line of the playing video at the player's position. Between the player's
 * progress events it runs on its own clock while the video plays.
 */
public class SubtitleView extends AppCompatTextView {
    /** One subtitle line: shown from start to end (ms). */
    public static class Line {
        public final long start;
        public final long end;
        public final String text;

        public Line(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private List<Line> lines;
    private boolean playing;
    private long time;
    private long timeSetAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                showAt(time + SystemClock.uptimeMillis() - timeSetAt);
                postDelayed(this, 100);
            }
        }
    };

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The lines read from source (a file path); null lines: the video has no subtitle. */
    public void setSubtitle(String source, List<Line> lines) {
        this.lines = lines;
        showAt(time);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        removeCallbacks(tick);
        if (playing) {
            timeSetAt = SystemClock.uptimeMillis();
            post(tick);
        }
    }

    /** The player's position (ms). */
    public void setCurrentTime(long time) {
        this.time = time;
        this.timeSetAt = SystemClock.uptimeMillis();
        showAt(time);
    }

    private void showAt(long position) {
        String text = "";
        if (lines != null) {
            for (Line line : lines) {
                if (position >= line.start && position < line.end) {
                    text = line.text;
                    break;
                }
            }
        }
        if (!text.contentEquals(getText())) {
            setText(text);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
