/*
 * Manages the notification settings: an entry that prompts for notification permission code 32, a
 * legacy-style notification switch, and a colored-notification switch. The permission entry and
 * its divider are visible only while the check for code 32 reports status 0, and this is checked
 * again on every resume. When the entry goes from hidden to visible and the playback service is
 * running, the service is asked to update its notification. The legacy switch exists only where
 * FeatureUtils.isSupported() is true, and there it controls whether the color switch is enabled.
 * Style changes reach the playback service as "ACTION_NOTIFICATION_STYLE".
 */
package app.preferences;

import android.view.View;

import dialog.AlertDialog;
import dialog.DialogHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import app.permission.PermissionManager;
import app.permission.PermissionState;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;

import util.ClickGuard;
import util.FeatureUtils;
import util.ViewUtil;

public class NotificationPrefs extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final PermissionManager permissionManager = PermissionManager.getInstance();

    private final PreferenceItemView notificationItem;
    private final View notificationDivider;
    private final PreferenceItemView oldNotificationItem;
    private final View oldNotificationDivider;
    private final PreferenceItemView colorNotificationItem;

    public NotificationPrefs(BaseActivity activity) {
        super(activity);
        notificationItem = (PreferenceItemView) activity.findViewById(R.id.preference_use_notification);
        notificationItem.setOnClickListener(this);
        notificationDivider = activity.findViewById(R.id.preference_use_notification_divider);

        oldNotificationItem = (PreferenceItemView) activity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotificationItem = (PreferenceItemView) activity.findViewById(R.id.preference_use_color_notification);
        colorNotificationItem.setOnPreferenceChangedListener(this);
        if (FeatureUtils.isSupported()) {
            oldNotificationItem.setOnClickListener(this);
        } else {
            oldNotificationItem.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        }
        // Sets the color switch's initial enabled state from the legacy switch's current
        // selection.
        updateColorNotification(oldNotificationItem.isSelected());
    }

    private void updateNotificationState() {
        // The previous visibility is read before it is updated, so that a change from hidden to
        // visible can be detected.
        boolean prevVisible = ViewUtil.isVisible(notificationItem);
        boolean visible = permissionManager.checkPermission(activity, 32).getStatus() == 0;
        ViewUtil.setVisible(notificationItem, visible);
        ViewUtil.setVisible(notificationDivider, visible);
        // Only that change triggers the update; nothing is sent if the entry stays visible or the
        // service is not running.
        if (!prevVisible && visible && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorNotification(boolean pSelected) {
        // Without the legacy option the color switch is always enabled; otherwise it is enabled
        // only while the legacy switch is selected. For example, supported and unselected gives
        // false.
        boolean enable = !FeatureUtils.isSupported() || pSelected;
        ViewUtil.setEnabled(colorNotificationItem, enable);
    }

    private void showPermissionDialog(final PermissionState state) {
        AlertDialog.Builder builder = DialogBuilders.alertBuilder(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        builder.message = activity.getString(R.string.notification_permission_tip, state.getDescription());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        // Confirming starts the permission request, clears the lock-permission flag, and closes
        // the dialog.
        builder.positiveListener = (dialog, which) -> {
            permissionManager.request(activity, state);
            MusicPreferences.getInstance().setLockPermission(false);
            DialogHelper.dismiss();
        };
        AlertDialog.show(activity, builder);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean selected) {
        if (preferenceItemView.getId() == R.id.preference_use_color_notification) {
            // Only the color switch reaches this listener; the service is told to rebuild the
            // style, and the new value is not passed along.
            MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission status may have changed while the screen was in the background, so
        // visibility is checked again on each resume.
        updateNotificationState();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the held fields, not by id.
        if (view == notificationItem) {
            if (ClickGuard.allowClick()) {
                showPermissionDialog(PermissionState.fromCode(32));
            }
        } else if (view == oldNotificationItem) {
            boolean pSelected = oldNotificationItem.isSelected();
            boolean selected = !pSelected;
            // Turning the option on while a permission check is needed and the permission entry is
            // shown opens the permission dialog instead. The selection stays unchanged. Turning
            // it off never goes through the dialog.
            if (FeatureUtils.needsPermissionCheck() && ViewUtil.isVisible(notificationItem) && !pSelected) {
                if (ClickGuard.allowClick()) {
                    showPermissionDialog(PermissionState.fromCode(32));
                }
            } else {
                // The new selection also sets whether the color switch is enabled before the
                // service is notified.
                oldNotificationItem.setSelected(selected);
                updateColorNotification(selected);
                MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }
}
