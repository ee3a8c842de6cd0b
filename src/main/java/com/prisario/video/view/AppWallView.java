/*
 * Shows a clickable badge that opens the app wall, with the count from AppWallManager drawn in the
 * inflated AppWallCountView. It listens for count changes only while attached to a window. It
 * plays a scale animation each time it turns visible.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.listener.OnAppWallCountListener;

import free.mediaplayer.mp3.audio.music.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, OnAppWallCountListener {

	private final Animation animation;
	private final AppWallCountView countView;
	/**
	 * Holds the last visibility seen. It starts as GONE so that the first change to VISIBLE
	 * animates.
	 */
	private int visibility = GONE;

	public AppWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.video_layout_main_gift, this);
		this.countView = (AppWallCountView) findViewById(R.id.main_gift_count);
		setOnClickListener(this);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.video_appwall_ainm_scale);
		// Multiplying by 0xffff0000 keeps only the red channel of the badge background.
		countView.getBackground().setColorFilter(
				new LightingColorFilter(0xffff0000, 1));
		// Sets the badge text to white.
		countView.setHighlighted(false);
	}

	@Override
	public void updateCount() {
		if (countView != null) {
			int count = AppWallManager.getInstance().getCount();
			// A count of zero or less hides the badge with INVISIBLE, so the layout keeps its
			// space.
			if (count > 0) {
				countView.setText(String.valueOf(count));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Refreshes before registering, so the badge is current even if no change event ever
		// arrives.
		updateCount();
		AppWallManager.getInstance().addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		AppWallManager.getInstance().openAppWall(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		AppWallManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int newVisibility) {
		super.onVisibilityChanged(changedView, newVisibility);
		// This callback also fires when an ancestor's visibility changes. Comparing with the
		// cached value stops repeated VISIBLE events from restarting the animation.
		if (visibility != newVisibility) {
			visibility = newVisibility;
			if (visibility == View.VISIBLE) {
				startAnimation(animation);
			}
		}

	}

}
