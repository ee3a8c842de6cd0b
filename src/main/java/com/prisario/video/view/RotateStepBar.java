/*
 * A rotary knob that maps progress from 0 to maxProgress onto a 240° arc. A drag turns the signed
 * angle swept around the centre into a progress change: 180° of sweep covers the full range. The
 * result is clamped and snapped to stepSize. onSizeChanged computes the square and arc geometry
 * that onDraw uses. The thumbs are drawn on a canvas rotated to match progress. Any listener set
 * must also implement StepBarCallback, because every callback casts to it.
 */
package com.prisario.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import util.DebugConfig;
import util.ColorStateUtil;

import free.mediaplayer.mp3.audio.music.R;
import com.prisario.video.view.StepBarCallback;

public class RotateStepBar extends View {
    /**
     * 拖动块的背景图
     */
    private Drawable leftThumb;
    /**
     * 拖动块的背景图
     */
    private Drawable rightThumb;
    /**
     * 进度条的背景
     */
    private Drawable backgroundDrawable;
    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 进度条画笔颜色
     */
    private int progressColor;
    /**
     * 进度条激活部分画笔颜色
     */
    private int activeColor;

    /**
     * 最大进度
     */
    private int maxProgress;
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 每格步长
     */
    private int stepSize;
    /**
     * 进度条背景和拖动块之间的间隔
     */
    private int thumbPadding;
    /**
     * 进度条画笔宽度
     */
    private int strokeWidth;
    /**
     * 触摸监听
     */
    private RotateStepListener listener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, so each index must match its position in the RotateStepBar
        // styleable. Defaults: max 100, step 5, thumbPadding 4px, stroke 6px.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.RotateStepBar);
        leftThumb = typedArray.getDrawable(2);
        rightThumb = typedArray.getDrawable(3);
        backgroundDrawable = typedArray.getDrawable(5);

        progressColor = typedArray.getColor(1, 0xff000000);
        activeColor = typedArray.getColor(8, 0xff0000ff);

        progress = typedArray.getInt(7, 0);
        maxProgress = typedArray.getInt(4, 100);
        stepSize = typedArray.getInt(0, 5);

        thumbPadding = typedArray.getDimensionPixelSize(6, 4);
        strokeWidth = typedArray.getDimensionPixelSize(9, 6);
        // The TypedArray cannot be used after recycle, so every value is copied into a field
        // first.
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The right thumb is wrapped so it can be tinted from a colour state list built from
        // activeColor and progressColor. Its colour then follows the enabled state set in onDraw.
        if (rightThumb != null) {
            rightThumb = androidx.core.graphics.drawable.DrawableCompat.wrap(rightThumb);
            androidx.core.graphics.drawable.DrawableCompat.setTintList(rightThumb, ColorStateUtil.createColorStateList(activeColor, progressColor));
        }
    }

    /**
     * Filled by onSizeChanged. startVector and endVector are scratch objects reused by
     * angleBetween.
     */
    private RectF arcBounds = new RectF();
    private PointF startVector = new PointF();
    private PointF endVector = new PointF();
    private Rect bounds = new Rect();
    /**
     * The reference point that a drag's angle is measured from. It moves only when progress
     * actually changes.
     */
    private float downX, downY;

    @Override
    protected void onDraw(Canvas canvas) {
        // backgroundDrawable is used here and in onMeasure without a null check, so the background
        // attribute must be supplied.
        backgroundDrawable.setBounds(bounds);
        backgroundDrawable.draw(canvas);

        // For example, progress 50 of 100 gives 120°.
        float progressAngle = progress * 240.0f / maxProgress;

        paint.setColor(progressColor);
        // Canvas angles start at 3 o'clock and grow clockwise, so the track runs from 150° (lower
        // left) clockwise through the top to 30° (lower right).
        canvas.drawArc(arcBounds, -210, 120 + 120, false, paint);

        // While disabled, the filled part is drawn in grey instead of activeColor.
        paint.setColor(isEnabled() ? activeColor : 0xff505050);
        canvas.drawArc(arcBounds, -210, progressAngle, false, paint);

        float rotateAngle = progress * 240.0f / maxProgress;
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        int saveCount = canvas.save();
        // Subtracting 120 turns progress 0 into −120°, half range into 0° and max into +120°,
        // tracking the end of the filled arc.
        canvas.rotate(rotateAngle - 120, centerX, centerY);
        if (leftThumb != null) {
            leftThumb.setState(isEnabled() ? ColorStateUtil.STATE_ENABLED : ColorStateUtil.STATE_DISABLED);
            leftThumb.setBounds(bounds);
            leftThumb.draw(canvas);
        }
        if (rightThumb != null) {
            rightThumb.setState(isEnabled() ? ColorStateUtil.STATE_ENABLED : ColorStateUtil.STATE_DISABLED);
            rightThumb.setBounds(bounds);
            rightThumb.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }


    /**
     * Adds angle/180 × maxProgress to the current progress. For example, with max 100, a clockwise
     * drag of 18° adds 10. Next it clamps, then snaps: 37 with step 5 gives round(7.4) × 5 = 35.
     * It returns true only when the snapped value differs, so smaller moves keep adding up against
     * the old reference point.
     */
    private boolean updateProgressFromTouch(float x, float y) {
        float angle = angleBetween(bounds.centerX(), bounds.centerY(), downX, downY, x, y);
        float angleRatio = angle / 180;
        int newProgress = progress + (int) (angleRatio * maxProgress);
        newProgress = Math.min(Math.max(0, newProgress), maxProgress);

        int changedProgress = Math.round((float) newProgress / stepSize) * stepSize;
        if (DebugConfig.DEBUG) {
            Log.e("StepSeekBar", "progress:" + newProgress + " stepProgress:" + changedProgress);
        }
        boolean result = false;
        if (changedProgress != progress) {
            progress = changedProgress;
            result = true;
        }
        return result;
    }

    public float angleBetween(float cx, float cy, float x1, float y1, float x2, float y2) {
        float x1c = x1 - cx, x2c = x2 - cx, y1c = y1 - cy, y2c = y2 - cy;
        float radianBetween = (float) Math.sqrt(x1c * x1c + y1c * y1c) * (float) Math.sqrt(x2c * x2c + y2c * y2c);
        // A zero-length vector means a touch at the exact centre. The returned −180 becomes a
        // ratio of −1, which clamping takes to progress 0.
        if (radianBetween == 0)
            return -180;
        // acos of the normalised dot product gives an unsigned angle from 0 to 180. The sign of
        // the cross product then decides direction: with y pointing down, a clockwise screen drag
        // is positive and raises progress.
        float angle = (float) Math.toDegrees((float) Math.acos((x1c * x2c + y1c * y2c) / radianBetween));
        this.startVector.set(x1c, y1c);
        this.endVector.set(x2c, y2c);
        if (this.startVector.x * this.endVector.y - this.startVector.y * this.endVector.x < 0)
            angle = -angle;
        return angle;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setProgress(int progress) {
        // Snaps to the step without clamping and without calling the listener. For example, 12
        // with step 5 becomes 10. postInvalidate lets this be called off the UI thread.
        int nProgress = Math.round((float) progress / stepSize) * stepSize;
        if (nProgress != this.progress) {
            this.progress = nProgress;
            postInvalidate();
        }
    }

    public void setListener(RotateStepListener seekListener) {
        this.listener = seekListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // Only AT_MOST is adjusted. The wanted width is the background's width plus the ring
        // margin on both sides plus padding, capped at the given size unless that size is 0.
        // EXACTLY and UNSPECIFIED pass through unchanged.
        if (widthMode == View.MeasureSpec.AT_MOST) {
            w = (strokeWidth + thumbPadding) * 2 + backgroundDrawable.getIntrinsicWidth();
            w += getPaddingLeft();
            w += getPaddingRight();

            int mMaxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            if (DebugConfig.DEBUG) {
                Log.e("RotateStepBar", "mMaxWidth:" + mMaxWidth + " width:" + w);
            }

            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxWidth <= 0 || w <= mMaxWidth ? w : mMaxWidth,
                    View.MeasureSpec.EXACTLY);
        }


        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.AT_MOST) {
            // The margin is counted once vertically, matching onSizeChanged, which reserves it
            // only above the square.
            h = strokeWidth + thumbPadding + backgroundDrawable.getIntrinsicHeight();
            h += getPaddingTop();
            h += getPaddingBottom();

            int mMaxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (DebugConfig.DEBUG) {
                Log.e("RotateStepBar", "mMaxHeight:" + mMaxHeight + " height:" + h);
            }

            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight <= 0 || h <= mMaxHeight ? h : mMaxHeight,
                    View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // For example, at 200×180 with no padding, stroke 6 and thumbPadding 4, the margin is 10.
        // The side is then min(200 − 20, 180 − 10) = 170.
        int size = Math.min(
                width - getPaddingLeft() - getPaddingRight() - 2 * (strokeWidth + thumbPadding),
                height - getPaddingTop() - getPaddingBottom() - (strokeWidth + thumbPadding)
        );
        bounds.set(0, 0, size, size);

        // The square is centred horizontally. The second value, named right, is the top offset: it
        // is centred in the height left after padding and margin, then pushed down by the margin.
        // With the sizes above, left = 100 − 85 = 15 and top = (180 − 10 − 170)/2 + 10 = 10.
        int left = width / 2 - size / 2;
        int right = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - (strokeWidth + thumbPadding) - size) / 2
                + (strokeWidth + thumbPadding);
        bounds.offsetTo(left, right);
        arcBounds.set(bounds);
        // The arc box grows by thumbPadding + strokeWidth/2 (4 + 3 = 7 above). This leaves a gap
        // of thumbPadding between the stroke's inner edge and the square.
        arcBounds.inset(-(thumbPadding + strokeWidth / 2f), -(thumbPadding + strokeWidth / 2f));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch pass on to other views.
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                postInvalidate();
                if (listener != null) {
                    ((StepBarCallback) listener).onTrackingTouch(RotateStepBar.this, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                if (updateProgressFromTouch(x, y)) {
                    // The reference point is reset only after a step change, so the next angle is
                    // measured from the position just applied.
                    downX = event.getX();
                    downY = event.getY();
                    postInvalidate();
                    if (listener != null) {
                        ((StepBarCallback) listener).onProgressChanged(RotateStepBar.this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied on release or cancel, without an onProgressChanged
                // call. The listener then gets the end of tracking.
                updateProgressFromTouch(event.getX(), event.getY());
                postInvalidate();
                if (listener != null) {
                    ((StepBarCallback) listener).onTrackingTouch(RotateStepBar.this, false);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

}
