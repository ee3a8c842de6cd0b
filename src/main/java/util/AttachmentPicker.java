package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Picks an image from the device's gallery or files as an attachment.
 */
public class AttachmentPicker {
    /** Told of each picked item (a Uri). */
    public interface Callback {
        void onPicked(Object picked);
    }

    /** Opens the system picker for images; false when no app can pick. */
    public static boolean open(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Hands the picked item of a successful result to callback. */
    public static void handleResult(int resultCode, Intent data, Callback callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            callback.onPicked(data.getData());
        }
    }
}
