/*
 * Shows a full-screen guide overlay that swallows all touches, shows two sample rows each labelled
 * with zero songs, and closes when its button is pressed. The two rows slide in opposite
 * directions by their own height, repeating without end. onStart restarts the animations and
 * onStop clears them, so they run only while the fragment is started.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import base.BaseFragment;

import free.mediaplayer.mp3.audio.music.R;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    private View secondItem;
    private View firstItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // consume all touches so nothing behind the guide reacts
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        firstItem = view.findViewById(R.id.gide_item_1);
        secondItem = view.findViewById(R.id.gide_item_2);
        ((TextView) view.findViewById(R.id.music_item_artist)).setText("0 " + getString(R.string.songs));
        ((TextView) view.findViewById(R.id.music_item_artist_2)).setText("0 " + getString(R.string.songs));
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startAnimations() {
        // With RELATIVE_TO_SELF, a toY of -1 moves the second row up by its own height, while
        // animation2's toY of 1 moves the first row down by the same amount.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // With the default RESTART mode, each 1500 ms cycle jumps back to the start position; the
        // first cycle waits 2000 ms.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        animation.setStartOffset(2000);

        Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        animation2.setInterpolator(new AccelerateDecelerateInterpolator());
        animation2.setDuration(1500);
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setStartOffset(2000);

        firstItem.startAnimation(animation2);
        secondItem.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The guide's only button closes it through the back path.
        onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any running animation is cleared before new ones are started.
        firstItem.clearAnimation();
        secondItem.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        firstItem.clearAnimation();
        secondItem.clearAnimation();
        super.onStop();
    }
}
