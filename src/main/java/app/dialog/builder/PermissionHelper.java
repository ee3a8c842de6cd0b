package app.dialog.builder;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import config.PermissionDialogConfig;
import free.mediaplayer.mp3.audio.music.R;
import permission.PermissionRequest;
import permission.PermissionRequester;

/**
 * App-wide entry to the runtime permission checks. init keeps the application context so checks
 * can run where no activity is at hand. It also runs actions that need the music files, asks for
 * the notification permission once the user is looking at a screen, confirms exit and opens the
 * store's rating page.
 */
public class PermissionHelper {
    /** The storage request code of the music screens (BMusicActivity handles its result). */
    private static final int REQUEST_STORAGE = 12306;
    /** The notification request; its result needs no handling (playback works either way). */
    private static final int REQUEST_NOTIFICATION = 12308;
    /** Same set as BMusicActivity asks for: the audio files, or storage before Android 13. */
    private static final String[] STORAGE_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_AUDIO}
            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static Context appContext;
    /**
     * False while the user has not touched the current content yet: after the app was opened from
     * outside (shortcut, widget, notification) or a screen swapped its content. A request that
     * is not the answer to a tap waits for the next touch.
     */
    private static boolean userReady = true;
    /** Asked once in this process (a check without force does not ask again). */
    private static boolean notificationAsked;
    /** The screen whose notification check waits for the user's touch. */
    private static WeakReference<Activity> waitingActivity;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** True when every one of the permissions is granted; the app context is used when null. */
    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionRequester.hasPermissions(context != null ? context : appContext, permissions);
    }

    /** True when the app may read the device's music (storage, or audio on Android 13+). */
    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, STORAGE_PERMISSIONS);
    }

    /** Sends the request through {@link PermissionRequester}. */
    public static void request(PermissionRequest request) {
        PermissionRequester.request(request);
    }

    /**
     * Runs the action when the music files may be read. Without the permission the action is not
     * run; with request the storage permission is asked for (from an activity).
     */
    public static void runWithPermission(Context context, boolean request, Runnable action) {
        if (hasPermissions(context, STORAGE_PERMISSIONS)) {
            action.run();
        } else if (request && context instanceof Activity) {
            request(new PermissionRequest.Builder((Activity) context, REQUEST_STORAGE, STORAGE_PERMISSIONS)
                    .setDialogConfig(new PermissionDialogConfig(PermissionDialogConfig.TYPE_MUSIC))
                    .build());
        }
    }

    /**
     * Asks for the notification permission (Android 13 and later) that the player's notification
     * needs. Without force it is asked once per process. When the user has not touched the screen
     * yet, the request waits for the first touch (see onTouch).
     */
    public static void checkPermissions(Activity activity, boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || hasPermissions(activity, Manifest.permission.POST_NOTIFICATIONS)
                || (notificationAsked && !force)) {
            return;
        }
        if (userReady) {
            requestNotification(activity);
        } else {
            waitingActivity = new WeakReference<>(activity);
        }
    }

    private static void requestNotification(Activity activity) {
        notificationAsked = true;
        waitingActivity = null;
        if (!activity.isFinishing()) {
            request(new PermissionRequest.Builder(activity, REQUEST_NOTIFICATION,
                    Manifest.permission.POST_NOTIFICATIONS).build());
        }
    }

    /** Every touch of a music screen: the end of a touch runs a check that waited for it. */
    public static void onTouch(Activity activity, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        userReady = true;
        Activity waiting = waitingActivity != null ? waitingActivity.get() : null;
        if (waiting == activity) {
            requestNotification(activity);
        }
    }

    /**
     * A screen was started or brought back by an intent. One that comes from outside the app's own
     * screens (a shortcut, widget or notification action rather than the launcher) shows content
     * the user did not choose on screen, so requests wait for the next touch.
     */
    public static void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && !Intent.ACTION_MAIN.equals(action)) {
            userReady = false;
        }
    }

    /** A screen swapped its content (true): requests wait until the user touches it. */
    public static void markFragmentChanged(boolean changed) {
        if (changed) {
            userReady = false;
        }
    }

    /** Asks before leaving the app; onExit runs only when the user confirms. */
    public static void confirmExit(Activity activity, final Runnable onExit) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_confirm_title)
                .setMessage(R.string.exit_confirm_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onExit.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the app's page in the store to rate it; the web page when no store app is there. */
    public static void openRating(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // No browser either: nothing to open.
            }
        }
    }

    /**
     * True when the system lets the app play in the background undisturbed: the app is exempt
     * from battery optimization (always so before Android 6).
     */
    public static boolean isBackgroundPlayAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
