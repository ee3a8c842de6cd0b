package com.prisario.video.mode.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import util.DateUtil;
import util.ToastUtil;

/**
 * The A-B repeat row over the seek bar: A marks the start at the current position, B the end
 * (after A), which turns the loop on; the close button clears both and hides the row. A tips bar
 * says what to do next.
 */
public class VideoABView extends LinearLayout implements View.OnClickListener {
    private final TextView tipsView;
    private final TextView aView;
    private final TextView bView;

    public VideoABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.video_layout_ab, this);
        tipsView = findViewById(R.id.video_ab_tips);
        aView = findViewById(R.id.video_ab_a);
        bView = findViewById(R.id.video_ab_b);
        aView.setOnClickListener(this);
        bView.setOnClickListener(this);
        findViewById(R.id.video_ab_close).setOnClickListener(this);
    }

    public void setTipsBarVisibility(boolean visible) {
        tipsView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the points set so far and what to do next. */
    public void refresh() {
        PlayerManager player = PlayerManager.getInstance();
        boolean hasA = player.getPointA() >= 0;
        aView.setSelected(hasA);
        aView.setText(hasA ? "A " + DateUtil.formatTime(player.getPointA()) : "A");
        bView.setSelected(player.isABLoop());
        bView.setText(player.isABLoop() ? "B " + DateUtil.formatTime(player.getPointB()) : "B");
        tipsView.setText(player.isABLoop() ? R.string.video_ab_looping
                : hasA ? R.string.video_ab_tips_b : R.string.video_ab_tips_a);
    }

    @Override
    public void onClick(View v) {
        PlayerManager player = PlayerManager.getInstance();
        int position = player.getCurrentPosition();
        if (v == aView) {
            player.setPointA(position);
        } else if (v == bView) {
            if (player.getPointA() < 0 || position <= player.getPointA()) {
                ToastUtil.show(getContext(), R.string.video_ab_b_after_a);
                return;
            }
            player.setPointB(position);
        } else {
            player.clearABLoop();
            ViewParent parent = getParent();
            while (!(parent instanceof VideoOverlayView)) {
                parent = parent.getParent();
            }
            ((VideoOverlayView) parent).setABViewVisible(false);
        }
        refresh();
    }
}
