/*
 * Converts RectF values to and from flat point arrays laid out as x0, y0, x1, y1 and so on.
 */
package app.touch;

import android.graphics.RectF;

public abstract class GeometryUtils {

    public static float[] centerPoint(RectF rectF) {
        return new float[]{rectF.centerX(), rectF.centerY()};
    }

  public static float[] cornerPoints(RectF rectF) {
      float left = rectF.left;
      float top = rectF.top;
      float right = rectF.right;
      float bottom = rectF.bottom;
      // Corners run top-left, top-right, bottom-right, bottom-left.
      return new float[]{left, top, right, top, right, bottom, left, bottom};
  }

  // lengths of the first two edges of a quad given as corner points
  public static float[] segmentLengths(float[] fArr) {
      // For cornerPoints of a rect from (0,0) to (4,3), this gives 4 for the top edge and 3 for
      // the right edge.
      return new float[]{(float) Math.sqrt(Math.pow(fArr[0] - fArr[2], 2.0) + Math.pow(fArr[1] - fArr[3], 2.0)),
              (float) Math.sqrt(Math.pow(fArr[2] - fArr[4], 2.0) + Math.pow(fArr[3] - fArr[5], 2.0))};
  }

    public static RectF boundsOfPoints(float[] fArr) {
        // Inverted infinite bounds let the first point set all four edges.
        RectF rectF = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // x sits at i-1 and y at i; a trailing unpaired value is skipped.
        for (int i = 1; i < fArr.length; i += 2) {
            // coordinates are rounded to one decimal place
            float round = Math.round(fArr[i - 1] * 10.0f) / 10.0f;
            float round2 = Math.round(fArr[i] * 10.0f) / 10.0f;
            rectF.left = round < rectF.left ? round : rectF.left;
            rectF.top = round2 < rectF.top ? round2 : rectF.top;
            rectF.right = round > rectF.right ? round : rectF.right;
            if (round2 <= rectF.bottom) {
                round2 = rectF.bottom;
            }
            rectF.bottom = round2;
        }
        rectF.sort();
        return rectF;
    }
}
