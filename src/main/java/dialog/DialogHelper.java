package dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open dialogs (alerts, lists, the loading dialog) so they can be closed from
 * anywhere: the last one, all of them, those of a screen, or the one shown for given params.
 */
public class DialogHelper {
    private static final List<Dialog> DIALOGS = new ArrayList<>();
    private static final List<Object> KEYS = new ArrayList<>();

    /** Takes a dialog that is being shown; key names it for dismiss(activity, key). */
    static void add(Dialog dialog, Object key) {
        DIALOGS.add(dialog);
        KEYS.add(key);
    }

    /** Forgets a dialog that was closed. */
    static void remove(Dialog dialog) {
        int index = DIALOGS.indexOf(dialog);
        if (index >= 0) {
            DIALOGS.remove(index);
            KEYS.remove(index);
        }
    }

    /** Closes the dialog shown last. */
    public static void dismiss() {
        if (!DIALOGS.isEmpty()) {
            close(DIALOGS.get(DIALOGS.size() - 1));
        }
    }

    /** Closes the dialog the activity showed for key (its params). */
    public static void dismiss(Activity activity, Object key) {
        for (int i = DIALOGS.size() - 1; i >= 0; i--) {
            if (KEYS.get(i) == key && DIALOGS.get(i).getOwnerActivity() == activity) {
                close(DIALOGS.get(i));
                return;
            }
        }
    }

    /** Closes every open dialog. */
    public static void dismissAll() {
        while (!DIALOGS.isEmpty()) {
            close(DIALOGS.get(DIALOGS.size() - 1));
        }
    }

    /** Closes the dialogs of a screen (before it goes away). */
    public static void dismissAll(Activity activity) {
        for (int i = DIALOGS.size() - 1; i >= 0; i--) {
            if (i < DIALOGS.size() && DIALOGS.get(i).getOwnerActivity() == activity) {
                close(DIALOGS.get(i));
            }
        }
    }

    /** The widget walkthrough closed: the dialogs its screen opened along with it close too. */
    public static void onWidgetTipsClosed(Activity activity) {
        dismissAll(activity);
    }

    private static void close(Dialog dialog) {
        remove(dialog);
        try {
            dialog.dismiss();
        } catch (RuntimeException ignored) {
            // the window went away with its activity
        }
    }
}
