/*
 * Image view that loads three frame drawables when it is constructed. It posts a SlideRunnable
 * bound to itself when attached to a window, and removes it when detached.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import free.mediaplayer.mp3.audio.music.R;

public class SlideImageRaw extends AppCompatImageView {

	/**
	 * frames and frameResIds are parallel arrays, so loadFrames requires them to have the same
	 * length.
	 */
	Drawable[] frames = new Drawable[3];
	int index;
	private int[] frameResIds = { R.drawable.raw_1, R.drawable.raw_2, R.drawable.raw_3 };

	public SlideImageRaw(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFrames();
	}

	public SlideImageRaw(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadFrames();
	}

	private void loadFrames() {
		for (int i = 0; i < frames.length; i++) {
			frames[i] = getResources().getDrawable(frameResIds[i]);
		}
	}

	/**
	 * One instance is created per view, so the same object can be posted on attach and removed on
	 * detach.
	 */
	private Runnable slideRunnable = new SlideRunnable(this);

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(slideRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the pending callback keeps the runnable from running against a detached view.
		removeCallbacks(slideRunnable);
	}
}
