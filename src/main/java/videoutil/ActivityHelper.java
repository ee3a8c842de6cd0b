package videoutil;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** Window set-up of the full-screen player. */
public class ActivityHelper {

    /** Lets the picture reach into a display cutout (notch) on the short edges. */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
