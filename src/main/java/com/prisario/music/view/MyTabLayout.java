/*
 * TabLayout subclass that records the window visibility it last saw and updates that record only
 * when the value changes.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {

	/**
	 * Starting at GONE means the first visibility the view receives, whether VISIBLE or INVISIBLE,
	 * is treated as a change.
	 */
	private int windowVisibility = GONE;

	public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTabLayout(Context context) {
		super(context);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (windowVisibility != visibility) {
			windowVisibility = visibility;
			if (windowVisibility == GONE) {
			} else if (windowVisibility == VISIBLE) {
			}
		}
	}
}
