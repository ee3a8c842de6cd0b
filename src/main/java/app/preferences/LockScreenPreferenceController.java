/*
 * Drives the lock-screen settings: an on/off row, a clock-format choice and a background choice,
 * each stored through MusicPreferences, with their summaries re-read from there after every
 * change. Turning the lock screen on may first need a special permission from
 * SpecialPermissionManager. In that case the request goes out with code 25, and the setting is
 * saved only later, when onStart checks the result for that same code. After each saved on/off
 * change, LockScreenManager.update is called so the lock screen follows the new value.
 */
package app.preferences;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import dialog.AlertDialog;
import dialog.DialogHelper;
import app.popup.ListDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import permission.FloatWindowPermission;
import permission.FloatWindowPermissionCallback;
import app.floatwindow.PermissionInfo;
import app.floatwindow.SpecialPermissionManager;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.LockScreenManager;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import app.event.LockScreenChangedEvent;

import app.util.BillingUtils;
import util.ClickGuard;
import util.FeatureUtils;

public class LockScreenPreferenceController extends BasePreferenceController implements View.OnClickListener {
    private PreferenceItemView lockScreen;
    private PreferenceItemView lockTimeFormat;
    private PreferenceItemView lockBackground;
    /**
     * The same singleton both looks up the permission info and opens the settings page for it.
     */
    private final SpecialPermissionManager permissionManager = SpecialPermissionManager.getInstance();

    public LockScreenPreferenceController(BaseActivity activity) {
        super(activity);
        lockScreen = (PreferenceItemView) activity.findViewById(R.id.preference_lock_screen);
        // The row defaults to on unless FeatureUtils reports the lock screen as disabled by
        // default.
        lockScreen.setDefaultValue(!FeatureUtils.isLockScreenDisabledByDefault());
        lockScreen.setOnClickListener(this);
        lockTimeFormat = (PreferenceItemView) activity.findViewById(R.id.preference_lock_time_format);
        lockTimeFormat.setOnClickListener(this);
        refreshTimeFormatSummary();
        lockBackground = (PreferenceItemView) activity.findViewById(R.id.preference_lock_background);
        lockBackground.setOnClickListener(this);
        refreshBackgroundSummary();
    }

    private void refreshBackgroundSummary() {
        // A stored 0 shows the theme text; the default 1 and any other value show the artwork
        // text.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 0) {
            lockBackground.setSummeryOn(activity.getString(R.string.lock_screen_theme));
        } else {
            lockBackground.setSummeryOn(activity.getString(R.string.lock_screen_artwork));
        }
    }

    private void refreshTimeFormatSummary() {
        int format = MusicPreferences.getInstance().getLockTimeFormat();
        String[] formats = activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format is used directly as an index into the resource array, so it must stay
        // within that array's length.
        lockTimeFormat.setSummeryOn(formats[format]);
    }

    private void showLockPermissionDialog(final PermissionInfo info) {
        AlertDialog.AlertDialogOptions builder = DialogBuilders.createAlertOptions(this.activity);
        builder.title = (this.activity.getString(R.string.permission_title));
        builder.message = (this.activity.getString(R.string.permission_lock_screen, info.getName()));
        builder.positiveText = (this.activity.getString(R.string.permission_open));
        builder.negativeText = (this.activity.getString(R.string.cancel));
        builder.positiveListener = (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionManager.openSettings(activity, info);
                // Clearing this flag stops the dialog from being offered on later toggles, because
                // onClick checks the flag before showing it.
                MusicPreferences.getInstance().setLockPermission(false);
                DialogHelper.dismissAll();
            }
        });
        AlertDialog.show(this.activity, builder);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LockScreenChangedEvent) {
            // Any LockScreenChangedEvent refreshes the row's state.
            this.lockScreen.updateState(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Completes the request made in onClick with the same code 25: when the permission comes
        // back granted, the lock screen is switched on and saved here.
        FloatWindowPermission.checkResult(activity, 25, new FloatWindowPermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    MusicPreferences.getInstance().setLockScreen(true);
                    LockScreenManager.getInstance().update();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_lock_time_format) {
            if (ClickGuard.canClick()) {
                List list = new ArrayList(2);
                list.add(activity.getString(R.string.time_format_auto));
                list.add(activity.getString(R.string.time_format_12));
                list.add(activity.getString(R.string.time_format_24));
                ListDialog.ListDialogOptions options = DialogBuilders.createListOptions(activity);
                options.items = list;
                // list positions are shifted by one against the stored format value
                options.selectedIndex = ((MusicPreferences.getInstance().getLockTimeFormat() + 1) % 3);
                options.onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                        DialogHelper.dismissAll();
                        // This reverses the shift used for selectedIndex: position 0 stores 2,
                        // position 1 stores 0 and position 2 stores 1. So a stored 0 is
                        // preselected at position 1 and is stored as 0 again when picked.
                        position = (2 + position) % 3;
                        MusicPreferences.getInstance().setLockTimeFormat(position);
                        refreshTimeFormatSummary();
                    }
                };
                ListDialog.show(activity, options);
            }
        } else if (view.getId() == R.id.preference_lock_screen) {
            // The new value is the opposite of the stored one, and the permission checks run only
            // when switching on.
            boolean lock = !MusicPreferences.getInstance().isLockScreen();
            if (lock) {
                final PermissionInfo info = this.permissionManager.getPermissionInfo(this.activity, 4);
                // A state of 0 or a null name skips all permission handling, and the setting is
                // saved straight away below.
                if (!(info.getState() == 0 || info.getName() == null)) {
                    // In this case nothing is saved here: the method returns after asking for the
                    // floating-window permission, and onStart saves the setting once it is
                    // granted.
                    if (info.getState() == 1 && BillingUtils.hasFlag(info.getFlags(), 2)) {
                        if (ClickGuard.canClick()) {
                            FloatWindowPermission.requestPermission(this.activity, this.activity.getString(R.string.permission_lock_screen, info.getName()), 25);
                        }
                        return;
                    } else if (MusicPreferences.getInstance().isLockPermission() && ClickGuard.canClick()) {
                        showLockPermissionDialog(info);
                    }
                }
            }
            MusicPreferences.getInstance().setLockScreen(lock);
            LockScreenManager.getInstance().update();
        } else if (view.getId() == R.id.preference_lock_background) {
            if (ClickGuard.canClick()) {
                List list = new ArrayList(2);
                list.add(activity.getString(R.string.lock_screen_theme));
                list.add(activity.getString(R.string.lock_screen_artwork));
                ListDialog.ListDialogOptions options = DialogBuilders.createListOptions(activity);
                options.items = list;
                // The stored value doubles as the list position, 0 for theme and 1 (the default)
                // for artwork, and the clicked position is stored back unchanged.
                options.selectedIndex = MusicPreferences.getInstance().getInt("lock_background", 1);
                options.onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                        DialogHelper.dismissAll();
                        MusicPreferences.getInstance().putInt("lock_background", position);
                        refreshBackgroundSummary();
                    }
                };
                ListDialog.show(activity, options);
            }
        }
    }
}
