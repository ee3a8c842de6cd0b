/*
 * Keeps a single draggable overlay window that shows the playing video outside the app. show
 * builds a black FrameLayout holding a TextureView and a close button and adds it through the
 * WindowManager. Once the TextureView's surface exists, it is handed to the player as the floating
 * display. Touches on the window either move it or, when they are a tap, remove it and reopen the
 * full-screen player. The static instance is the only shared state: it is set by show and cleared
 * by hide, so the window is built fresh each time it is shown again.
 */
package window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.video.activity.VideoPlayActivity;

import app.sleep.PlayerManager;
import display.VideoDisplay;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The small video window over other apps (display type 3): drag it to move it, tap it to go back
 * to the full-screen player, its close button stops the video.
 */
public class FloatingWindow implements TextureView.SurfaceTextureListener, View.OnTouchListener {
    /**
     * The window while it is shown, null otherwise; show and hide are the only writers.
     */
    private static FloatingWindow instance;
    private final WindowManager windowManager;
    private final FrameLayout root;
    private final WindowManager.LayoutParams params;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move is measured from here, not
     * from the previous event.
     */
    private float downX, downY;
    /**
     * Window offset at ACTION_DOWN, so each move sets an absolute position of start plus finger
     * delta.
     */
    private int startX, startY;
    /**
     * Sticky for one gesture: once a drag passes the threshold, coming back to the start point
     * still counts as a move, not a tap.
     */
    private boolean moved;

    /**
     * Takes the application context from show, so the window and its views do not belong to any
     * activity.
     */
    private FloatingWindow(final Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;
        root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        // The picture can only go to the player after this listener hears that the surface is
        // available, not at construction.
        textureView.setSurfaceTextureListener(this);
        root.addView(textureView, new FrameLayout.LayoutParams(-1, -1));
        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.video_float_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is removed before the player stops, so the surface is gone by the
                // time playback ends.
                hide();
                PlayerManager.getInstance().stop();
            }
        });
        // 28 dp in pixels, e.g. 56 px at density 2.0; the button sits in the top-end corner over
        // the video.
        int size = (int) (28 * density);
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
        // The close ImageView has a click listener, so it takes its own taps; touches anywhere
        // else reach onTouch on root.
        root.setOnTouchListener(this);
        // 240 x 135 dp is a 16:9 box, e.g. 480 x 270 px at density 2.0. An application overlay
        // needs the draw-over-apps permission, and FLAG_NOT_FOCUSABLE leaves key input with the
        // app underneath.
        params = new WindowManager.LayoutParams((int) (240 * density), (int) (135 * density),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With START|TOP gravity, params.x and params.y are offsets from the top-left corner, so
        // adding finger deltas moves the window by the same distance.
        params.gravity = Gravity.START | Gravity.TOP;
    }

    /** Shows the window (once) and moves the picture into it when its surface is ready. */
    public static void show(Context context) {
        // A second show while the window is up does nothing; only one overlay exists at a time.
        if (instance == null) {
            instance = new FloatingWindow(context.getApplicationContext());
            instance.windowManager.addView(instance.root, instance.params);
        }
    }

    /** Removes the window; the player goes on without a picture until another display takes it. */
    public static void hide() {
        // Safe to call when nothing is shown. Clearing instance lets the next show build and add a
        // new window.
        if (instance != null) {
            instance.windowManager.removeView(instance.root);
            instance = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is the sum of the x and y distances in pixels, e.g. 12 + 10 = 22 >
                // 20 counts as a drag, while 10 + 10 = 20 is still a tap.
                moved |= Math.abs(event.getRawX() - downX) + Math.abs(event.getRawY() - downY) > 20;
                params.x = startX + (int) (event.getRawX() - downX);
                params.y = startY + (int) (event.getRawY() - downY);
                windowManager.updateViewLayout(root, params);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Back to full screen: the player screen takes the picture over.
                    Context context = root.getContext();
                    hide();
                    // The player is given a surface display with a null surface in place of this
                    // window's, which hide has just removed.
                    PlayerManager.getInstance().setVideoDisplay(VideoDisplay.surface(null));
                    // The current playing state goes along to the full-screen activity.
                    VideoPlayActivity.launch(context, PlayerManager.getInstance().isPlaying());
                }
                break;
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture reach
        // this listener.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlayerManager.getInstance().setVideoDisplay(VideoDisplay.floating(new Surface(surface)));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself once the window is
        // removed.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
