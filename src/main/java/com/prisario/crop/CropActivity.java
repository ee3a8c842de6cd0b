/*
 * Lets the user frame part of a picture and saves that part as a JPEG. onCreate decodes the input
 * Uri at a reduced size, then builds a CropView with the asked ratio under a Cancel/OK bar; OK
 * runs save, which takes the framed pixels from the view, writes them to the output path and
 * finishes. CropView keeps one Matrix from bitmap to view coordinates, which touch handling,
 * drawing and crop all share. onSizeChanged sets the frame and resets the matrix, each touch
 * changes it by drag, pinch or turn, and keepFrameCovered corrects it before the redraw.
 */
package com.prisario.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.touch.GeometryUtils;
import app.touch.RotateGestureDetector;
import util.DebugConfig;

/**
 * The crop screen: the picture is moved, pinched and turned under a fixed frame of the asked
 * aspect ratio; "OK" writes the framed part (at most the asked size) as JPEG to the output Uri.
 */
public class CropActivity extends Activity {
    /**
     * Set only when decoding succeeds; save is reachable only through the OK button added after
     * that.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // A null bitmap covers both a failed read and data BitmapFactory cannot decode, so the
        // screen closes with no result set.
        Bitmap bitmap = decode(in.getParcelableExtra(ImageCrop.EXTRA_INPUT), in.getIntExtra("max_bitmap", 2048));
        if (bitmap == null) {
            finish();
            return;
        }
        // Missing extras give 1/1, a square frame; the ratio is width over height.
        cropView = new CropView(this, bitmap, in.getFloatExtra("aspect_x", 1f) / in.getFloatExtra("aspect_y", 1f));
        FrameLayout root = new FrameLayout(this);
        root.addView(cropView);
        LinearLayout bar = new LinearLayout(this);
        int color = in.getIntExtra("theme_color", Color.WHITE);
        bar.addView(button(android.R.string.cancel, color, v -> finish()));
        bar.addView(button(android.R.string.ok, color, v -> save()));
        // -2 is WRAP_CONTENT for both sides, so the bar hugs its two buttons at the bottom centre.
        root.addView(bar, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private Button button(int text, int color, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(listener);
        return button;
    }

    /** Decodes the picture, halving it until its longer side is at most maxSize. */
    private Bitmap decode(Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size, allocating no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample until the longer side fits, e.g. 5000x3000 with maxSize 2048
            // gives 5000, then 2500, then 1250, so the sample is 4. An undecodable stream leaves
            // the sizes negative, the loop never runs, and the second decode returns null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The first stream is used up, so the Uri is opened again for the real decode.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            DebugConfig.logError("CropActivity", e);
            return null;
        }
    }

    private void save() {
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(ImageCrop.EXTRA_OUTPUT);
        // 0 for a missing limit means that side is not capped in crop.
        Bitmap result = cropView.crop(in.getIntExtra("max_width", 0), in.getIntExtra("max_height", 0));
        // The Uri's path is opened as a plain file, so the output must be a file Uri.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Set only after compress returns; on an exception no result is set and the caller
            // sees a cancel.
            setResult(RESULT_OK, new Intent().putExtra(ImageCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            DebugConfig.logError("CropActivity", e);
        }
        finish();
    }

    /** The picture under the frame; the picture always covers the frame. */
    static class CropView extends View implements RotateGestureDetector.RotateListener {
        private final Bitmap bitmap;
        private final float ratio;
        /**
         * Maps bitmap pixels to view pixels; the only state the gestures change.
         */
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG), shadePaint = new Paint();
        private final ScaleGestureDetector scaleDetector;
        private final RotateGestureDetector rotateDetector = new RotateGestureDetector(this);
        /**
         * Position of the previous event, so a one-finger move translates by the step since then.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap, float ratio) {
            super(context);
            this.bitmap = bitmap;
            this.ratio = ratio;
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the pinch focus, keeping the point under the fingers in place.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame fills 90% of the view in the asked ratio; the picture starts covering it.
            float fw = w * 0.9f, fh = fw / ratio;
            // A frame too tall for the view is limited by height instead, e.g. a 1000x800 view
            // with ratio 1 gives 900 high, over 720, so the frame becomes 720x720.
            if (fh > h * 0.9f) {
                fh = h * 0.9f;
                fw = fh * ratio;
            }
            frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            // The larger factor makes the picture cover the frame on both sides, e.g. a 2000x1000
            // bitmap in a 720 frame gets max(0.36, 0.72), so 1440x720, centred. Any size change
            // discards earlier moves.
            float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, so a pinch and a turn can act together.
            scaleDetector.onTouchEvent(event);
            rotateDetector.onTouchEvent(event);
            // Moves only with one finger; with two, the detectors alone change the matrix.
            if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            lastX = event.getX();
            lastY = event.getY();
            // Runs after every event, whatever gesture changed the matrix.
            keepFrameCovered();
            invalidate();
            return true;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            float[] center = GeometryUtils.centerPoint(frame);
            // Turns about the frame's centre, not the fingers.
            matrix.postRotate(detector.getAngle(), center[0], center[1]);
            return true;
        }

        /** Grows and moves the picture back so its (turned) bounds hold the whole frame. */
        private void keepFrameCovered() {
            float[] corners = GeometryUtils.cornerPoints(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            matrix.mapPoints(corners);
            float[] sides = GeometryUtils.segmentLengths(corners);
            // Never shrinks; e.g. a mapped side of 600 against a frame width of 720 grows the
            // picture by 1.2.
            float grow = Math.max(1f, Math.max(frame.width() / sides[0], frame.height() / sides[1]));
            if (grow > 1f) {
                float[] center = GeometryUtils.centerPoint(frame);
                matrix.postScale(grow, grow, center[0], center[1]);
                corners = GeometryUtils.cornerPoints(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                matrix.mapPoints(corners);
            }
            RectF bounds = GeometryUtils.boundsOfPoints(corners);
            // A gap on the left pulls the picture left by its size, e.g. bounds.left 150 and
            // frame.left 140 give dx -10; otherwise it moves right only if it stops short of the
            // frame's right edge.
            float dx = bounds.left > frame.left ? frame.left - bounds.left : Math.max(0, frame.right - bounds.right);
            float dy = bounds.top > frame.top ? frame.top - bounds.top : Math.max(0, frame.bottom - bounds.bottom);
            matrix.postTranslate(dx, dy);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, paint);
            Path shade = new Path();
            // Even-odd fill leaves the frame, inside the full-view rectangle, unshaded.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shade.addRect(frame, Path.Direction.CW);
            shadePaint.setColor(0x99000000);
            canvas.drawPath(shade, shadePaint);
        }

        /** The framed part, scaled down to fit maxWidth x maxHeight (0: no limit). */
        Bitmap crop(int maxWidth, int maxHeight) {
            // mapRadius(1) is the current zoom, so its inverse turns frame size back into bitmap
            // pixels, e.g. zoom 0.72 makes a 720 frame 1000 pixels.
            float scale = 1f / matrix.mapRadius(1f);
            // A limit only lowers the scale; with a 720 frame, maxWidth 800 gives min(1.389,
            // 1.111), so an 800x800 output.
            if (maxWidth > 0) scale = Math.min(scale, maxWidth / frame.width());
            if (maxHeight > 0) scale = Math.min(scale, maxHeight / frame.height());
            // At least 1 pixel each, since createBitmap rejects a zero size.
            int w = Math.max(1, Math.round(frame.width() * scale)), h = Math.max(1, Math.round(frame.height() * scale));
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // The translate applies first, then the scale, so the frame's top-left lands at the
            // output's origin.
            canvas.scale(scale, scale);
            canvas.translate(-frame.left, -frame.top);
            canvas.drawBitmap(bitmap, matrix, paint);
            return out;
        }
    }
}
