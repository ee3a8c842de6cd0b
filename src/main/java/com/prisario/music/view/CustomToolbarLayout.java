/*
 * Vertical LinearLayout that inflates layout_custom_toolbar into itself and, once its XML is
 * inflated, treats the first child as a Toolbar and applies the M_Toolbar_Title title appearance
 * to it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import free.mediaplayer.mp3.audio.music.R;

public class CustomToolbarLayout extends LinearLayout {

	private Toolbar toolbar;

	public CustomToolbarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
		// The inflated layout's root becomes child 0 ahead of any XML children, which
		// onFinishInflate relies on when it casts child 0.
		inflate(getContext(), R.layout.layout_custom_toolbar, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		toolbar = (Toolbar) getChildAt(0);
		toolbar.setTitleTextAppearance(getContext(), R.style.M_Toolbar_Title);
	}

}
