/*
 * Builds and pins a home-screen shortcut for one music set. createShortcut puts the set's text
 * form from BackupTextFormatter into an explicit view intent, labels the shortcut with the set's
 * display name, asks the launcher to pin it, and shows a toast when that cannot happen.
 * addShortcut only forwards to it.
 */
package app.dialog.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import util.ToastUtil;

/**
 * Pins a home-screen shortcut that opens one list in ActivityShortcutLauncher, with the extras
 * ActivityShortcutLauncher.startShortcut sets.
 */
public class ShortcutHelper {

    public static boolean createShortcut(Context context, MusicSet set) {
        Intent intent = new Intent().setClassName(context, "com.prisario.music.activity.ActivityShortcutLauncher");
        intent.setAction(Intent.ACTION_VIEW);
        // The launcher starts this intent from outside any task of the app, so it opens a new
        // task; CLEAR_TOP closes activities above an instance of the launcher activity that
        // already runs in that task, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", BackupTextFormatter.formatMusicSet(set));
        String label = BackupTextFormatter.getDisplayName(set);
        // The id joins the set's id and name, e.g. id 5 named Rock gives music_set_5_Rock, so
        // pinning the same set again targets the same shortcut id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "music_set_" + set.getId() + "_" + set.getName())
                .setShortLabel(label == null || label.isEmpty() ? context.getString(R.string.app_name) : label)
                .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_icon))
                .setIntent(intent)
                .build();
        // The support check runs first and short-circuits, so requestPinShortcut is never called
        // on a launcher that cannot pin.
        boolean requested = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
                && ShortcutManagerCompat.requestPinShortcut(context, info, null);
        if (!requested) {
            ToastUtil.show(context, R.string.shortcut_not_supported);
        }
        // True only means the request reached the launcher, not that the user placed the shortcut.
        return requested;
    }

    public static boolean addShortcut(Context context, MusicSet set) {
        return createShortcut(context, set);
    }
}
