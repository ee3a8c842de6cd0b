package app.dialog.builder;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The "pop" of a favourite button when a song is (un)favoured: the view shrinks a little and
 * springs back past its size. One shared instance; a new pop on a view replaces the running one.
 */
public class FavoriteAnimator {
    private static final FavoriteAnimator INSTANCE = new FavoriteAnimator();

    public static FavoriteAnimator getInstance() {
        return INSTANCE;
    }

    private FavoriteAnimator() {
    }

    public void play(View view) {
        if (view == null) {
            return;
        }
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator(4f)).setDuration(400).start();
    }
}
