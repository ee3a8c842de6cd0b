package app.dialog.builder;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import dialog.AlertDialog;
import free.mediaplayer.mp3.audio.music.R;

/**
 * Tells why a theme download did not start or end (no network connection) and offers the
 * system's network settings.
 */
public class DetailsDialog {

    public static void show(Activity activity) {
        AlertDialog.Params params = DialogBuilders.createAlertOptions(activity);
        params.title = activity.getString(R.string.download_failed);
        params.message = activity.getString(R.string.download_network_tip);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.settings);
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        };
        AlertDialog.show(activity, params);
    }
}
