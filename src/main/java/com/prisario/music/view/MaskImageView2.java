/*
 * Image view that fills its canvas with a background color, draws the image over it, then overlays
 * a foreground color. Either color can be changed at runtime to redraw. setAlpha fades only the
 * image drawable.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import free.mediaplayer.mp3.audio.music.R;

public class MaskImageView2 extends AppCompatImageView {

	private int backgroundMaskColor;
	private int foregroundMaskColor;

	public MaskImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView2);
		// The default of 0 is fully transparent, so the overlay has no effect unless the attribute
		// or setMaskColor sets it. The background color is not read from attributes and starts at
		// 0.
		foregroundMaskColor = typedArray.getColor(0, 0);
		typedArray.recycle();
	}

	public MaskImageView2(Context context) {
		super(context);
	}

	@Override
	public void setAlpha(float alpha) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.setAlpha((int) (255 * alpha));
		}
	}

	public void setBackgroundMaskColor(int color) {
		backgroundMaskColor = color;
		// postInvalidate lets these setters be called from any thread.
		postInvalidate();
	}

	/** Colour drawn over the image (e.g. to dim a preview). */
	public void setMaskColor(int color) {
		foregroundMaskColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The order matters: background first, image in the middle, and foreground last so it
		// tints the image.
		canvas.drawColor(backgroundMaskColor);
		super.onDraw(canvas);
		canvas.drawColor(foregroundMaskColor);
	}
}
