package controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.video.activity.VideoPlayActivity;

import base.BaseFragment;

/**
 * A panel over the video player (the queue, the volume): it fills the player's controller
 * container, and a tap beside the panel closes it.
 */
public abstract class ControllerFragment extends BaseFragment {

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        initPanel(view);
    }

    /** Sets up the panel's own views. */
    protected abstract void initPanel(View view);

    /** Closes the panel: off the back stack when it was put there, else hidden. */
    public void close() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            activity.onBackPressed();
        } else {
            ((VideoPlayActivity) activity).hideController();
        }
    }
}
