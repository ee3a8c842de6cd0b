/*
 * Plain View subclass that adds no behavior, only exposing the three standard constructors so it
 * can be created from code or XML.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LinearView extends View {

	public LinearView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearView(Context context) {
		super(context);
	}
}
