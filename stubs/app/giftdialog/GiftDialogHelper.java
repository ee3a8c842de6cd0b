/*
 * Stand-in for the gift-wall SDK's promotion dialog; see app.giftwall.GiftWallManager. Without the
 * SDK no dialog is shown and the action the user asked for goes ahead.
 */
package app.giftdialog;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

public class GiftDialogHelper {
    /** Would offer gift before running next; here next runs at once. */
    public static void show(Activity activity, GiftEntity gift, Runnable next) {
        next.run();
    }
}
