/*
 * Wraps another Drawable and forwards drawing, sizing, state, level, alpha, tint and filter calls
 * to it. It also registers itself as the inner drawable's callback, so invalidation and scheduling
 * requests from the inner drawable are raised again as this wrapper's own. The single
 * wrappedDrawable field is the only state, and every forwarding method dereferences it, so a
 * non-null drawable must be set before any of them runs. Bounds and level reach the inner drawable
 * through onBoundsChange and onLevelChange, which the Drawable base class calls from setBounds and
 * setLevel.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 用来包装Drawable，代理所有的方法
 */
public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The inner drawable that receives every forwarded call. It is replaced only through
     * setWrappedDrawable, which keeps its callback link pointing at this wrapper.
     */
    private Drawable wrappedDrawable;

    /**
     * Goes through setWrappedDrawable so the callback link exists from construction on. A null
     * argument leaves the forwarding methods with no target.
     */
    public DrawableWrapper(Drawable wrappedDrawable) {
        super();
        setWrappedDrawable(wrappedDrawable);
    }

    /**
     * Detaches the old inner drawable's callback before the swap, so the old one can no longer
     * invalidate or schedule through this wrapper. It then attaches the new one. A null argument
     * only clears the link.
     */
    public void setWrappedDrawable(Drawable wrappedDrawable) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setCallback(null);
        }
        this.wrappedDrawable = wrappedDrawable;
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(this);
        }
    }

    // 以下全部方法为 覆写的方法。
    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the inner drawable's current drawable, not this wrapper, so callers that inspect
        // getCurrent see the wrapped object.
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    /**
     * Any invalidation from the inner drawable is raised again as an invalidation of this wrapper,
     * whatever its who argument, so the wrapper's own callback is notified.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        // The DrawableCompat helpers used for auto-mirroring, hotspot and tint apply these calls
        // across platform API levels.
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    /**
     * The base setBounds calls this. It copies the new rectangle to the inner drawable, which
     * would otherwise keep drawing at its old bounds.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        wrappedDrawable.setBounds(bounds);
    }

    /**
     * Returns the inner drawable's result, so the base setLevel reports a change only when the
     * inner drawable reported one.
     */
    @Override
    protected boolean onLevelChange(int level) {
        return wrappedDrawable.setLevel(level);
    }

    /**
     * Scheduling requests from the inner drawable are passed on through this wrapper's own
     * callback. The who argument is dropped in favour of this wrapper.
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    /**
     * The inner drawable's result decides whether the base setState reports a state change.
     */
    @Override
    public boolean setState(int[] stateSet) {
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrappedDrawable, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Uses non-short-circuit |: the inner drawable's setVisible is always called, even when
        // super returns true.
        return super.setVisible(visible, restart) | wrappedDrawable.setVisible(visible, restart);
    }

    /**
     * Mirrors scheduleDrawable, so runnables scheduled through the wrapper are also removed
     * through it.
     */
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
