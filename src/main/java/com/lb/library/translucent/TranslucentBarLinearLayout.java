/*
 * A LinearLayout version of the translucent bar layout: system window insets become padding only
 * on allowed sides, and the status and navigation bar colors are painted into that padding. It
 * forwards all work to its own TranslucentBarDelegate. It calls dispatchInsets before super in
 * onApplyWindowInsets, interceptInsets in both computeSystemWindowInsets and fitSystemWindows, and
 * drawBars after the children in dispatchDraw. Attribute values read at construction and later
 * setter calls change the same delegate fields. Flag changes wait for the next insets pass, while
 * a changed color triggers a redraw.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationLinearLayout;

import insets.TranslucentBarHost;
import insets.TranslucentBarView;
import insets.WindowInsetsListener;

import free.mediaplayer.mp3.audio.music.R;
import util.ViewUtil;

public class TranslucentBarLinearLayout extends ConfigurationLinearLayout implements TranslucentBarView, TranslucentBarHost {
    private final TranslucentBarDelegate delegate = new TranslucentBarDelegate();

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style from the theme is applied when attributes are
        // read.
        this(context, attrs, 0);
    }

    @Override
    public void addWindowInsetsListener(WindowInsetsListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets) {
        in = super.computeSystemWindowInsets(in, outLocalInsets);
        // super fills outLocalInsets first; the delegate then zeroes disallowed sides so they are
        // not consumed as local padding, while the returned insets are left unchanged.
        delegate.interceptInsets(outLocalInsets, ViewUtil.isLandscape(this));
        return in;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Bars are painted over the children, each as thick as the padding on its side.
        delegate.drawBars(canvas, getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Zeroing must happen before super turns the rect into padding; a zeroed side ends with no
        // padding, so drawBars skips it.
        delegate.interceptInsets(insets, ViewUtil.isLandscape(this));
        return super.fitSystemWindows(insets);
    }

    // External insets listeners are ignored.
    @Override
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener) {

    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Recording the cutout before super runs keeps interceptInsets working from the latest
        // cutout values.
        delegate.dispatchInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    public void setAllowLandscapeDisplayCutout(boolean allowLandscapeDisplayCutout) {
        // Stored only; it applies at the next insets pass.
        this.delegate.allowLandscapeDisplayCutout = allowLandscapeDisplayCutout;
    }

    public void setAllowNavigationBarPadding(boolean allowNavigationBarPadding) {
        delegate.allowNavigationBarPadding = allowNavigationBarPadding;
    }

    public void setAllowNavigationBarPaddingBottom(boolean allowNavigationBarPaddingBottom) {
        delegate.allowNavigationBarPaddingBottom = allowNavigationBarPaddingBottom;
    }

    public void setAllowNavigationBarPaddingLeft(boolean allowNavigationBarPaddingLeft) {
        delegate.allowNavigationBarPaddingLeft = allowNavigationBarPaddingLeft;
    }

    public void setAllowNavigationBarPaddingRight(boolean allowNavigationBarPaddingRight) {
        delegate.allowNavigationBarPaddingRight = allowNavigationBarPaddingRight;
    }

    public void setAllowStatusBarPadding(boolean allowStatusBarPadding) {
        delegate.allowStatusBarPadding = allowStatusBarPadding;
    }

    @Override
    public void setNavigationBarColor(int color) {
        // An unchanged color causes no redraw; postInvalidate queues the redraw from any thread.
        if (delegate.navigationBarColor != color) {
            delegate.navigationBarColor = color;
            postInvalidate();
        }
    }

    public void setStatusBarColor(int color) {
        if (delegate.statusBarColor != color) {
            delegate.statusBarColor = color;
            postInvalidate();
        }
    }

    /**
     * Each attribute falls back to the delegate's current field, so absent attributes keep the
     * defaults; the TypedArray is recycled once all are read.
     */
    public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TranslucentBarLinearLayout, defStyleAttr, 0);
            delegate.allowStatusBarPadding = typedArray.getBoolean(R.styleable.TranslucentBarLinearLayout_allowStatusBarPadding, delegate.allowStatusBarPadding);
            delegate.allowNavigationBarPadding = typedArray.getBoolean(R.styleable.TranslucentBarLinearLayout_allowNavigationBarPadding, delegate.allowNavigationBarPadding);
            delegate.allowNavigationBarPaddingLeft = typedArray.getBoolean(R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingLeft, delegate.allowNavigationBarPaddingLeft);
            delegate.allowNavigationBarPaddingRight = typedArray.getBoolean(R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingRight, delegate.allowNavigationBarPaddingRight);
            delegate.allowNavigationBarPaddingBottom = typedArray.getBoolean(R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingBottom, delegate.allowNavigationBarPaddingBottom);
            delegate.allowLandscapeDisplayCutout = typedArray.getBoolean(R.styleable.TranslucentBarLinearLayout_allowLandscapeDisplayCutout, delegate.allowLandscapeDisplayCutout);
            delegate.statusBarColor = typedArray.getColor(R.styleable.TranslucentBarLinearLayout_statusBarColor, delegate.statusBarColor);
            delegate.navigationBarColor = typedArray.getColor(R.styleable.TranslucentBarLinearLayout_navigationBarColor, delegate.navigationBarColor);
            typedArray.recycle();
        }
    }
}
