package controls;

import android.view.View;

import com.prisario.video.mode.video.view.VideoOverlayView;

/**
 * The animations of the video player's controls: the bars fade in and out, and the bottom bar
 * slides up when a seek starts while the controls are hidden.
 */
public class ControlsHelper {
    private static final long DURATION = 250;
    private final VideoOverlayView overlayView;
    /** Whether the bars are fading out. */
    private boolean hiding;

    public ControlsHelper(VideoOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    private View[] bars() {
        return new View[]{overlayView.getTopView(), overlayView.getLeftView(), overlayView.getRightView(),
                overlayView.getBottomView()};
    }

    /** Fades the bars out; each is gone once faded. */
    public void animateHide() {
        hiding = true;
        for (final View view : bars()) {
            if (view.getVisibility() == View.VISIBLE) {
                view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hiding = false;
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                });
            }
        }
    }

    /** Fades the (just shown) bars in. */
    public void animateShow() {
        for (View view : bars()) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(DURATION).withEndAction(null);
        }
    }

    /** Stops a fade-out: the bars stay, fully drawn. */
    public void cancelAnimation() {
        if (hiding) {
            resetViews();
        }
    }

    /** The bottom bar slides up from the bottom edge. */
    public void animateEnterSeek() {
        View bottom = overlayView.getBottomView();
        bottom.setTranslationY(bottom.getHeight());
        bottom.animate().translationY(0f).setDuration(DURATION).withEndAction(null);
    }

    /** The bottom bar slides down out of sight. */
    public void animateExitSeek() {
        final View bottom = overlayView.getBottomView();
        bottom.animate().translationY(bottom.getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                bottom.setTranslationY(0f);
            }
        });
    }

    /** Stops the animations and takes fades and slides off the bars. */
    public void resetViews() {
        hiding = false;
        for (View view : bars()) {
            view.animate().cancel();
            view.setAlpha(1f);
            view.setTranslationY(0f);
        }
    }
}
