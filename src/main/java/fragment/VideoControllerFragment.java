/*
 * Keeps a mini player bar in step with PlayerManager. The bar registers on the event bus when its
 * view is made and unregisters when the view goes. It redraws through refresh on creation, on
 * resume and on each MediaDisplayChangedEvent. Its play button only pauses; any other tap,
 * including the button while paused, opens the player screen.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import app.sleep.PlayerManager;
import base.BaseFragment;
import bus.EventBus;
import bus.Subscribe;
import free.mediaplayer.mp3.audio.music.R;
import mediautil.MediaItemUtil;
import playerevent.MediaDisplayChangedEvent;
import settings.AppSettings;

/**
 * The mini player under the video lists: the video in the player's queue, a play/pause button,
 * and a tap to return to the player screen. Hidden while the queue is empty.
 */
public class VideoControllerFragment extends BaseFragment implements View.OnClickListener {
    private TextView title;
    private ImageView playPause;

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_controller;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        title = view.findViewById(R.id.video_controller_title);
        playPause = view.findViewById(R.id.video_controller_play);
        view.setOnClickListener(this);
        playPause.setOnClickListener(this);
        // Paired with the unregister in onDestroyView, so events stop once the view is gone.
        EventBus.getInstance().register(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Guards against calls that arrive before the view exists or after it is gone.
        if (rootView == null) {
            return;
        }
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        // A video no longer playing is offered again while the show-last setting is on.
        rootView.setVisibility(item == null || !(PlayerManager.getInstance().isPlaying() || AppSettings.getInstance().isShowLast())
                ? View.GONE : View.VISIBLE);
        // A null item clears the title; in that case the bar is hidden anyway.
        title.setText(item == null ? null : MediaItemUtil.getDisplayName(item));
        // The selected state mirrors whether the video is playing; the layout picks the icon from
        // it.
        playPause.setSelected(PlayerManager.getInstance().isPlaying());
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayChangedEvent event) {
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Pausing needs no player screen. refresh runs at once, so the button and the bar's
        // visibility change without waiting for an event.
        if (v == playPause && PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
            refresh();
        } else {
            VideoPlayOpener.openPlayer(getActivity());
        }
    }
}
