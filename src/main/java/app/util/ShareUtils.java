/*
 * Builds a plain-text share of the app name and a store link made from the package name, and opens
 * the system chooser with it.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import free.mediaplayer.mp3.audio.music.R;

/**
 * Shares the app itself: its name and store link as plain text, through the system chooser.
 */
public class ShareUtils {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    private ShareUtils() {
    }

    public static void share(Activity activity) {
        // The link is the fixed prefix followed by this app's package name, placed after the name
        // on its own line.
        String text = activity.getString(R.string.app_name) + "\n" + STORE_LINK + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            // With no app able to take the share, the failure is logged rather than thrown.
            util.DebugConfig.logError("ShareUtils", e);
        }
    }
}
