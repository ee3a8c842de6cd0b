/*
 * Shows the player's settings panel and acts on its taps. Tapping the play mode cycles
 * PlayerManager's mode and relabels the row while the panel stays open. Every other option first
 * closes the panel, then opens its own screen, dialog, overlay part or panel on the hosting
 * VideoPlayActivity. The sleep choice is a dialog built from two parallel arrays.
 */
package fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.video.activity.VideoActivityEqualizer;
import com.prisario.video.activity.VideoActivityLyricList;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.mode.video.view.VideoOverlayView;

import app.sleep.PlayerManager;
import app.sleep.SleepTimer;
import controller.ControllerFragment;
import controllerui.VolumeFragment;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The player's settings panel (the overlay's settings button): A-B repeat, playback speed,
 * volume, the equalizer, the subtitle file, the sleep timer, and the play mode, which a tap
 * switches in place.
 */
public class SettingsFragment extends ControllerFragment implements View.OnClickListener {
    /** The names of PlayerManager's play modes 0 (in order), 1 (repeat all) and 2 (repeat one). */
    private static final int[] PLAY_MODES = {R.string.video_play_mode_order, R.string.video_play_mode_loop,
            R.string.video_play_mode_single};
    /** The sleep timer's choices: off, then minutes until the video pauses. */
    private static final int[] SLEEP_MINUTES = {0, 10, 20, 30, 60, 90};
    /**
     * Same length and order as SLEEP_MINUTES: the position the user picks in the dialog selects
     * both the label shown and the minutes used.
     */
    private static final int[] SLEEP_NAMES = {R.string.sleep_off, R.string.sleep_10, R.string.sleep_20,
            R.string.sleep_30, R.string.sleep_60, R.string.sleep_90};
    /**
     * Kept so onClick can tell the play mode row from the others and relabel it in place.
     */
    private TextView playModeView;

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_settings;
    }

    @Override
    protected void initPanel(View view) {
        view.findViewById(R.id.video_settings_ab).setOnClickListener(this);
        view.findViewById(R.id.video_settings_speed).setOnClickListener(this);
        view.findViewById(R.id.video_settings_volume).setOnClickListener(this);
        view.findViewById(R.id.video_settings_equalizer).setOnClickListener(this);
        view.findViewById(R.id.video_settings_sleep).setOnClickListener(this);
        view.findViewById(R.id.video_settings_subtitle).setOnClickListener(this);
        playModeView = view.findViewById(R.id.video_settings_play_mode);
        playModeView.setOnClickListener(this);
        // The label reflects the mode when the panel opens. The mode is used directly as an index,
        // so it must be 0, 1 or 2.
        playModeView.setText(PLAY_MODES[PlayerManager.getInstance().getPlayMode()]);
    }

    @Override
    public void onClick(View v) {
        if (v == playModeView) {
            // Advances and wraps around: repeat one (2) gives (2 + 1) % 3 = 0, which is in order.
            int mode = (PlayerManager.getInstance().getPlayMode() + 1) % PLAY_MODES.length;
            PlayerManager.getInstance().setPlayMode(mode);
            playModeView.setText(PLAY_MODES[mode]);
            return;
        }
        // The host must be the video player; the cast fails for any other activity.
        VideoPlayActivity player = (VideoPlayActivity) activity;
        // The panel is closed before acting, so the dialog, screen or panel opened next is not
        // covered by this one.
        close();
        if (v.getId() == R.id.video_settings_ab) {
            ((VideoOverlayView) player.findViewById(R.id.video_overlay_view)).setABViewVisible(true);
        } else if (v.getId() == R.id.video_settings_speed) {
            player.getVideoController().showSpeedDialog();
        } else if (v.getId() == R.id.video_settings_equalizer) {
            VideoActivityEqualizer.start(player, true, PlayerManager.getInstance().isPlaying());
        } else if (v.getId() == R.id.video_settings_subtitle) {
            VideoActivityLyricList.launchForResult(player, PlayerManager.getInstance().getCurrentItem(), true);
        } else if (v.getId() == R.id.video_settings_sleep) {
            showSleepTimer(player);
        } else {
            // Of the rows given this listener, only the volume row reaches this branch.
            player.showFragment(new VolumeFragment(), true);
        }
    }

    private static void showSleepTimer(final VideoPlayActivity player) {
        // The dialog's setItems takes the labels as text, so each resource id is read into a
        // string first.
        String[] names = new String[SLEEP_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = player.getString(SLEEP_NAMES[i]);
        }
        new AlertDialog.Builder(player).setTitle(R.string.sleep_timer).setItems(names, (dialog, which) -> {
            // Off (which 0) leaves the sleep option's type as it is and passes 0 minutes. Any
            // other choice first sets type 2; for example, which 3 then starts a 30-minute timer.
            if (which > 0) {
                PlayerManager.getInstance().getSleepOption().setType(2);
            }
            SleepTimer.getInstance().start(player, SLEEP_MINUTES[which]);
        }).show();
    }
}
