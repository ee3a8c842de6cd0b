/*
 * Lets the user pick a replay-gain mode and open the preamp dialog. The mode is stored as an int
 * under "replay_gain_mode", where 0 is none, 1 is track and 2 is album. The summary shows the
 * matching label and treats any other value as none. Picking a mode from the list dialog stores
 * the index, passes it to the audio controller's filter, and refreshes the summary.
 */
package app.preferences;

import android.view.View;

import dialog.DialogHelper;
import app.popup.ListDialog;
import app.popup.ListDialog.ListDialogOptions;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.dialog.ReplayGainPreampDialog;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;

import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class ReplayGainPrefs extends BasePreferenceController implements View.OnClickListener {
    private final PreferenceItemView replayGainModeItem;

    public ReplayGainPrefs(BaseActivity activity) {
        super(activity);
        replayGainModeItem = (PreferenceItemView) activity.findViewById(R.id.preference_replay_gain_mode);
        replayGainModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        refreshSummary();
    }

    private void refreshSummary() {
        // A mode of 0 and any unknown code both fall back to the none label below.
        int mode = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
        int textRes;
        if (mode == 1) {
            textRes = R.string.replay_gain_track;
        } else if (mode == 2) {
            textRes = R.string.replay_gain_album;
        } else {
            textRes = R.string.replay_gain_none;
        }
        replayGainModeItem.setSummeryOn(activity.getString(textRes));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_replay_gain_mode) {
            if (ClickGuard.allowClick()) {
                List<String> items = new ArrayList<>(2);
                // The list order defines the stored codes: position 0 is none, 1 is track and 2 is
                // album, matching refreshSummary.
                items.add(activity.getString(R.string.replay_gain_none));
                items.add(activity.getString(R.string.replay_gain_track));
                items.add(activity.getString(R.string.replay_gain_album));
                ListDialogOptions options = DialogBuilders.listBuilder(activity);
                options.title = activity.getString(R.string.replay_gain_mode);
                options.items = items;
                // Marks the currently stored mode as checked when the dialog opens.
                options.checkedIndex = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
                options.checkIcon = R.drawable.vector_single_check_selector;
                options.itemClickListener = (parent, v, position, id) -> {
                    DialogHelper.dismiss();
                    // The clicked position is stored as is, so it must stay in line with the item
                    // order above.
                    MusicPreferences.getInstance().putInt("replay_gain_mode", position);
                    // Besides being stored, the new mode is handed to the audio filter through
                    // applyEffect.
                    AudioController.getInstance().applyEffect(
                            filter -> filter.applyReplayGainMode(position), false);
                    refreshSummary();
                };
                ListDialog.show(activity, options);
            }
        } else if (view.getId() == R.id.preference_replay_gain_preamp) {
            if (ClickGuard.allowClick()) {
                // The preamp value is edited in its own dialog; this item shows no summary.
                ReplayGainPreampDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        }
    }
}
