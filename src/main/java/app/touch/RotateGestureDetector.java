/*
 * Measures, in degrees, how far the line between two touch pointers turns between successive move
 * events. onTouchEvent must see every event of the gesture, since it tracks both pointer indexes
 * from the down and up events. On each move with both indexes set, it stores the turn in angle,
 * calls the listener, then saves the current positions for the next move. The first move after a
 * pointer goes down reports 0 and only records positions.
 */
package app.touch;

import android.view.MotionEvent;

public class RotateGestureDetector {
  private float angle;
  /**
   * prevX and prevY hold the primary pointer's last position, while startX and startY hold the
   * secondary's.
   */
  private float prevX;
  private float prevY;
  private float startX;
  private float startY;

  private RotateListener listener;
  private boolean firstMove;
  private int primaryPointerIndex;
  private int secondaryPointerIndex;

  public interface RotateListener {
    boolean onRotate(RotateGestureDetector rotateGestureDetector);
  }

  public static abstract class RotateListenerAdapter implements RotateListener {
  }


  public RotateGestureDetector(RotateListener rotateListener) {
    this.listener = rotateListener;
    primaryPointerIndex = -1;
    secondaryPointerIndex = -1;
  }

  private float angleBetween(float startX, float startY, float prevX, float prevY, float currX, float currY, float prevX2, float prevY2) {
      // Compares the line from the old primary to the old secondary position with the line between
      // the pointers' current positions.
      return computeDelta((float) Math.toDegrees((float) Math.atan2(startY - prevY, startX - prevX)), (float) Math.toDegrees((float) Math.atan2(currY - prevY2, currX - prevX2)));
  }

  private float computeDelta(float startAngle, float endAngle) {
      // The result is wrapped into -180 to 180: an old line at 170° and a new one at -170° give
      // -340, which becomes 20.
      float deltaAngle = (endAngle % 360.0f) - (startAngle % 360.0f);
      angle = deltaAngle;
      if (deltaAngle < -180.0f) {
          angle += 360.0f;
      } else if (deltaAngle > 180.0f) {
          angle -= 360.0f;
      }
      return angle;
  }

  public float getAngle() {
    return angle;
  }

  public boolean onTouchEvent(MotionEvent motionEvent) {
    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // first pointer down
        prevX = motionEvent.getX();
        prevY = motionEvent.getY();
        primaryPointerIndex = motionEvent.findPointerIndex(motionEvent.getPointerId(0));
        angle = 0;
        firstMove = true;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // second pointer down
        startX = motionEvent.getX();
        startY = motionEvent.getY();
        secondaryPointerIndex = motionEvent.findPointerIndex(motionEvent.getPointerId(motionEvent.getActionIndex()));
        angle = 0;
        firstMove = true;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // second pointer lift
        secondaryPointerIndex = -1;
        break;
      case MotionEvent.ACTION_UP:
        // first pointer lift
        primaryPointerIndex = -1;
        break;
      case MotionEvent.ACTION_MOVE:
        if (primaryPointerIndex != -1 && secondaryPointerIndex != -1 && motionEvent.getPointerCount() > secondaryPointerIndex) {
          float x = motionEvent.getX(primaryPointerIndex);
          float y = motionEvent.getY(primaryPointerIndex);
          float x2 = motionEvent.getX(secondaryPointerIndex);
          float y2 = motionEvent.getY(secondaryPointerIndex);
          // The first move reports 0, so the positions saved below become the baseline for the
          // next move.
          if (firstMove) {
              angle = 0;
            firstMove = false;
          } else {
              angle = angleBetween(startX, startY, prevX, prevY, x2, y2, x, y);
          }
          if (listener != null) {
            listener.onRotate(this);
          }
          startX = x2;
          startY = y2;
          prevX = x;
          prevY = y;
          break;
        } else {
          // Without both pointers, the move is consumed and nothing is updated.
          return true;
        }
      default:
        break;
    }
    return true;
  }
}
