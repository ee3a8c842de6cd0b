/*
 * Controls the playback settings rows. Switch rows report through onPreferenceChanged, tappable
 * rows through onClick, and results from dialogs or other parts of the app arrive as events in
 * onEvent. The shake-level and forward/backward-time rows each have a detail row and divider; the
 * constructor sets their visibility from MusicPreferences and the switch listener keeps it in step
 * afterwards. Values picked in list dialogs are written to MusicPreferences, and the matching
 * summary is refreshed at once. The keep-alive permission result is checked only on return,
 * through the permissionRequested flag read in onResume.
 */
package app.preferences;

import android.graphics.drawable.Drawable;
import android.view.View;

import dialog.AlertDialog;
import dialog.DialogHelper;
import app.popup.ListDialog;

import app.audio.AudioController;
import app.audio.QualityLogoController;
import app.audio.ShakeDetector;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.KeepAliveHelper;
import app.dialog.builder.MusicPreferences;
import permission.PermissionRequest;
import permission.PermissionRequester;

import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.ArrayUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.event.BluetoothConnectGrantedEvent;
import app.event.DeletedMusicCountEvent;
import app.event.RepeatEvent;
import app.event.SimultaneousPlayEvent;

import util.ClickGuard;
import util.FeatureUtils;
import util.ToastUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaybackPreferenceController extends BasePreferenceController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    /**
     * Holds the single BLUETOOTH_CONNECT permission, which is checked only on Android S and newer.
     */
    public static final String[] BLUETOOTH_PERMISSIONS;
    /**
     * Set only after a keep-alive permission request was started, so the success toast in onResume
     * appears once, on that return.
     */
    private boolean permissionRequested;
    private final PreferenceItemView simultaneousPlay;
    private final PreferenceItemView forwardBackwardTime;
    /**
     * Divider views may be absent from the layout, so every use of them is null-checked.
     */
    private View forwardBackwardDivider;
    private final PreferenceItemView bluetoothLyric;
    private final PreferenceItemView keepAliveBackground;
    private View keepAliveDivider;
    private final PreferenceItemView shakeLevel;
    private View shakeLevelDivider;
    private final PreferenceItemView queueForSearching;
    private final PreferenceItemView swipeChangeSongs;
    private final PreferenceItemView bluetoothAutoStart;
    private final PreferenceItemView deletedMusic;

    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music)).setOnPreferenceChangedListener(this);
        // Besides the switch listener, onEvent also sets this row's selected state from a
        // SimultaneousPlayEvent.
        simultaneousPlay = activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousPlay.setOnPreferenceChangedListener(this);
        // The quality logo row and its divider are always hidden by this controller.
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_forward_backward)).setOnPreferenceChangedListener(this);
        forwardBackwardTime = activity.findViewById(R.id.preference_time_forward_backward);
        forwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        // The time row and its divider start visible only when show_forward_backward is stored as
        // true; the default is false.
        boolean showForwardBackward = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
        forwardBackwardTime.setVisibility(showForwardBackward ? View.VISIBLE : View.GONE);
        View divider = forwardBackwardDivider;
        if (divider != null) {
            divider.setVisibility(showForwardBackward ? View.VISIBLE : View.GONE);
        }
        forwardBackwardTime.setOnClickListener(this);
        refreshForwardBackwardSummary();
        bluetoothLyric = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyric.setOnClickListener(this);
        keepAliveBackground = activity.findViewById(R.id.preference_keep_alive_background);
        keepAliveDivider = activity.findViewById(R.id.preference_keep_alive_background_divider);
        Drawable dotDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.vector_dot_tip);
        // The dot drawable sits at the right end of the tips text. The tips view is hidden once
        // show_keep_alive_dot is false, which the first tap on the row stores.
        keepAliveBackground.getTipsView().setCompoundDrawablesWithIntrinsicBounds(null, null, dotDrawable, null);
        keepAliveBackground.setOnClickListener(this);
        boolean showKeepAliveDot = MusicPreferences.getInstance().getBoolean("show_keep_alive_dot", true);
        ViewUtil.setInvisible(keepAliveBackground.getTipsView(), !showKeepAliveDot);
        shakeLevel = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        boolean isShakeChangeMusic = MusicPreferences.getInstance().isShakeChangeMusic();
        shakeLevel.setVisibility(isShakeChangeMusic ? View.VISIBLE : View.GONE);
        View shakeDivider = shakeLevelDivider;
        if (shakeDivider != null) {
            shakeDivider.setVisibility(isShakeChangeMusic ? View.VISIBLE : View.GONE);
        }
        shakeLevel.setOnClickListener(this);
        refreshShakeSummary();
        queueForSearching = activity.findViewById(R.id.preference_queue_for_searching);
        queueForSearching.setOnClickListener(this);
        refreshQueueSummary();
        swipeChangeSongs = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeSongs.setOnPreferenceChangedListener(this);
        bluetoothAutoStart = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStart.setOnClickListener(this);
        // A selected state restored for this row is dropped on Android S or newer when
        // BLUETOOTH_CONNECT is not held, so the row does not start selected without that
        // permission.
        if (bluetoothAutoStart.isSelected() && FeatureUtils.isAtLeastS() && !PermissionRequester.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
            bluetoothAutoStart.setSelected(false);
        }
        deletedMusic = activity.findViewById(R.id.preference_deleted_music);
        deletedMusic.setOnClickListener(this);
    }

    static {
        final String permission = "android.permission.BLUETOOTH_CONNECT";
        BLUETOOTH_PERMISSIONS = new String[]{permission};
    }

    private void refreshForwardBackwardSummary() {
        // The stored number of seconds defaults to 15 and is shown with an "s" suffix, so 15
        // becomes "15s".
        int seconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        forwardBackwardTime.setSummeryOn(seconds + "s");
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean checked) {
        if (preferenceItemView.getId() == R.id.preference_shake_change_music) {
            shakeLevel.setVisibility(checked ? View.VISIBLE : View.GONE);
            View divider = shakeLevelDivider;
            if (divider != null) {
                divider.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
            // Besides showing or hiding the level row, the new switch state is passed on to
            // ShakeDetector.
            ShakeDetector.getInstance().setEnabled(checked);
            return;
        }
        if (preferenceItemView.getId() == R.id.preference_quality_logo) {
            QualityLogoController.setEnabled(checked);
            return;
        }
        if (preferenceItemView.getId() == R.id.preference_simultaneous_play) {
            AudioController.getInstance().setSimultaneousPlay(checked);
            // Switching simultaneous play on also shows a tip dialog; switching it off only
            // updates AudioController.
            if (checked) {
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                return;
            }
        } else {
            if (preferenceItemView.getId() == R.id.preference_swipe_change_songs) {
                // The swipe switch state is sent out as a RepeatEvent and is not stored by this
                // controller.
                AudioController.getInstance().postEvent(new RepeatEvent(checked));
                return;
            }
            if (preferenceItemView.getId() == R.id.preference_show_forward_backward) {
                forwardBackwardTime.setVisibility(checked ? View.VISIBLE : View.GONE);
                View divider = forwardBackwardDivider;
                if (divider != null) {
                    divider.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void showBluetoothLyricDialog() {
        AlertDialog.AlertDialogOptions options = DialogBuilders.createAlertOptions(activity);
        options.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        options.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        options.negativeText = activity.getString(R.string.cancel);
        options.positiveText = activity.getString(R.string.confirm);
        // The feature is turned on only when the user confirms; cancelling leaves the row
        // unselected.
        options.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            bluetoothLyric.setSelected(true);
            app.bluetooth.BluetoothLyricManager.getInstance().setEnabled(true);
        };
        AlertDialog.show(activity, options);
    }

    private void showTimeDialog() {
        // The six offered seek steps, in seconds. The stored value is looked up in this array to
        // preselect an item, and the chosen position maps back into it.
        int[] times = {5, 10, 15, 20, 30, 60};
        List<Object> list = new ArrayList(2);
        for (int index = 0; index < 6; index++) {
            int time = times[index];
            list.add(time + "s");
        }
        int current = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        ListDialog.ListDialogOptions options = DialogBuilders.createListOptions(activity);
        options.title = activity.getString(R.string.select_time);
        options.items = list;
        // With the default of 15, the preselected index is 2.
        options.selectedIndex = ArrayUtil.indexOf(times, current);
        options.checkIconRes = R.drawable.vector_single_check_selector;
        options.onItemClickListener = (parent, view, position, id) -> {
            DialogHelper.dismissAll();
            // The clicked position indexes times, so picking the fifth item stores 30.
            MusicPreferences.getInstance().putInt("time_forward_backward", times[position]);
            refreshForwardBackwardSummary();
        };
        ListDialog.show(activity, options);

    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A ShakeLevelEvent only refreshes the shake summary from the stored level.
        if (event instanceof ShakeLevelDialog.ShakeLevelEvent) {
            refreshShakeSummary();
            return;
        }
        // This event selects the auto-start row and has HeadsetPlugController refresh.
        if (event instanceof BluetoothConnectGrantedEvent) {
            bluetoothAutoStart.setSelected(true);
            HeadsetPlugController.getInstance().refresh();
            return;
        }
        if (event instanceof SimultaneousPlayEvent) {
            simultaneousPlay.setSelected(((SimultaneousPlayEvent) event).isEnabled());
            return;
        }
        if (event instanceof DeletedMusicCountEvent) {
            // The deleted-music row's tips show the count as formatted by BackupTextFormatter.
            deletedMusic.setTips(BackupTextFormatter.formatCount(((DeletedMusicCountEvent) event).getCount()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean granted = KeepAliveHelper.isGranted(activity);
        // The grant result is passed to ViewUtil.setGone for the row and its divider on every
        // resume, so a permission granted in system settings shows on return.
        ViewUtil.setGone(keepAliveBackground, granted);
        View divider = keepAliveDivider;
        if (divider != null) {
            ViewUtil.setGone(divider, granted);
        }
        // The flag is cleared before the check, so a later resume without a new request shows no
        // toast.
        if (permissionRequested) {
            permissionRequested = false;
            if (granted) {
                ToastUtil.show(activity, R.string.succeed);
            }
        }
    }

    private void showKeepAlivePermissionDialog() {
        AlertDialog.AlertDialogOptions builder = DialogBuilders.createAlertOptions(activity);
        builder.title = (activity.getString(R.string.avoid_stop_title));
        builder.message = (activity.getString(R.string.avoid_stop_content));
        builder.positiveText = (activity.getString(R.string.grant_permission));
        builder.negativeText = (activity.getString(R.string.cancel));
        builder.positiveListener = (dialog, which) -> {
            DialogHelper.dismissAll();
            // The request uses code 12. When requestPermission returns false, an error toast
            // appears and no flag is set, so onResume stays silent.
            if (!KeepAliveHelper.requestPermission(activity, 12)) {
                ToastUtil.show(activity, R.string.open_permission_failed);
            } else {
                permissionRequested = true;
            }
        };
        AlertDialog.show(activity, builder);
    }

    private void showQueueDialog() {
        List<Object> list = new ArrayList(2);
        list.add(activity.getString(R.string.queue_all_songs));
        list.add(activity.getString(R.string.queue_search_result));
        ListDialog.ListDialogOptions options = DialogBuilders.createListOptions(activity);
        options.title = activity.getString(R.string.queue_for_searching);
        options.items = list;
        // A stored 0 maps to all songs and 1 to search results. The clicked position is stored as
        // it is, and refreshQueueSummary treats any nonzero value as search results.
        options.selectedIndex = MusicPreferences.getInstance().getQueueForSearching();
        options.onItemClickListener = (parent, view, position, id) -> {
            DialogHelper.dismissAll();
            MusicPreferences.getInstance().putInt("queue_for_searching", position);
            refreshQueueSummary();
        };
        ListDialog.show(activity, options);
    }

    public void refreshQueueSummary() {
        int queueForSearching = MusicPreferences.getInstance().getQueueForSearching();
        String summary = queueForSearching == 0 ? activity.getString(R.string.queue_all_songs) : activity.getString(R.string.queue_search_result);
        this.queueForSearching.setSummeryOn(summary);
    }

    public void refreshShakeSummary() {
        // The stored shake level is multiplied by 15, increased by 1 and cut to an int: a level of
        // 0 shows "1", 0.5 gives 8.5 and shows "8", and 1.0 shows "16".
        shakeLevel.setSummeryOn(String.valueOf((int) (MusicPreferences.getInstance().getShakeLevel() * 15.0f + 1.0f)));
    }

    @Override
    public void onClick(View view) {
        // Dialogs and toggles are guarded by ClickGuard.canClick against repeated taps, while the
        // duplicate finder and deleted-music screens open on every tap.
        if (view.getId() == R.id.preference_shake_level) {
            if (ClickGuard.canClick()) {
                ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
        } else if (view.getId() == R.id.preference_bluetooth_lyric) {
            if (ClickGuard.canClick()) {
                // Switching off happens at once; switching on goes through the confirmation
                // dialog.
                if (bluetoothLyric.isSelected()) {
                    bluetoothLyric.setSelected(false);
                    app.bluetooth.BluetoothLyricManager.getInstance().setEnabled(false);
                } else {
                    showBluetoothLyricDialog();
                }
            }
        } else if (view.getId() == R.id.preference_keep_alive_background) {
            if (ClickGuard.canClick()) {
                // The first tap hides the tip dot for good by storing show_keep_alive_dot as
                // false.
                MusicPreferences.getInstance().putBoolean("show_keep_alive_dot", false);
                ViewUtil.setInvisible(keepAliveBackground.getTipsView(), true);
                if (KeepAliveHelper.isGranted(activity)) {
                    ToastUtil.show(activity, R.string.succeed);
                } else {
                    showKeepAlivePermissionDialog();
                }
            }
        } else if (view.getId() == R.id.preference_time_forward_backward) {
            if (ClickGuard.canClick()) {
                showTimeDialog();
            }
        } else if (view.getId() == R.id.preference_bluetooth_auto_start) {
            if (ClickGuard.canClick()) {
                boolean selected = bluetoothAutoStart.isSelected();
                if (selected) {
                    bluetoothAutoStart.setSelected(false);
                } else {
                    // Without the permission on Android S or newer, a request with code 11 is made
                    // and the row stays unselected here. It becomes selected only through a
                    // BluetoothConnectGrantedEvent in onEvent, or on a tap once the permission is
                    // held.
                    if (FeatureUtils.isAtLeastS() && !PermissionRequester.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
                        AlertDialog.AlertDialogOptions options = DialogBuilders.createAlertOptions(activity);
                        options.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                        PermissionRequester.request(new PermissionRequest.Builder(activity, 11, BLUETOOTH_PERMISSIONS).setDialogOptions(options).build());
                    } else {
                        bluetoothAutoStart.setSelected(true);
                    }
                }
            }
        } else if (view.getId() == R.id.preference_queue_for_searching) {
            if (ClickGuard.canClick()) {
                showQueueDialog();
            }
        } else if (view.getId() == R.id.preference_deleted_music) {
            ActivityDeletedMusic.start(activity);
        }
    }
}
