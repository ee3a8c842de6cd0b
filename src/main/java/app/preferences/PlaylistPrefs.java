/*
 * Shows and edits two playlist settings: where added tracks go (top or end) and the track limit.
 * The add position is chosen in a list dialog and written to MusicPreferences, and then the item's
 * tip is refreshed. The track limit is edited in a separate dialog. Its tip is refreshed when a
 * TrackLimit.Event arrives through onEvent, and the constructor sends one such event to itself to
 * fill the tip at the start.
 */
package app.preferences;

import android.view.View;
import android.widget.AdapterView;

import dialog.DialogHelper;
import app.popup.ListDialog;
import app.popup.ListDialog.ListDialogOptions;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.PlaylistTrackLimitDialog;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;

import app.playlist.TrackLimit;

import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPrefs extends BasePreferenceController implements View.OnClickListener {
    private PreferenceItemView addPositionItem;
    private PreferenceItemView trackLimitItem;

    public PlaylistPrefs(BaseActivity activity) {
        super(activity);
        addPositionItem = (PreferenceItemView) activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        refreshAddPositionTip();
        trackLimitItem = (PreferenceItemView) activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        onEvent(new TrackLimit.Event());
    }

    private void refreshAddPositionTip() {
        // A stored position of 0 means top and 1 means end; any other value leaves the tip
        // unchanged.
        switch (MusicPreferences.getInstance().getPlaylistAddPosition()) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
        }
    }

    private void showAddPositionDialog() {
        // List order must match the 0/1 codes in refreshAddPositionTip, because the clicked index
        // is stored as the position.
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.add_music_position_top));
        items.add(activity.getString(R.string.add_music_position_end));
        ListDialogOptions options = DialogBuilders.listBuilder(activity);
        options.items = items;
        // Pre-checks the current stored choice, which relies on the same index-to-code mapping.
        options.checkedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();
        options.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The dialog is dismissed first, then the clicked index is saved, and then the tip
                // is redrawn from the saved value.
                DialogHelper.dismiss();
                MusicPreferences.getInstance().setPlaylistAddPosition(position);
                refreshAddPositionTip();
            }
        };
        ListDialog.show(activity, options);
    }

    @Override
    public void onEvent(Object event) {
        // Base handling runs first for every event; only track-limit events change the tip here.
        super.onEvent(event);
        if (event instanceof TrackLimit.Event) {
            trackLimitItem.setTips(TrackLimit.getSummary(activity));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_playlist_track_limit) {
            // ClickGuard drops rapid repeat taps, so a double tap does not stack two dialogs.
            if (ClickGuard.allowClick()) {
                PlaylistTrackLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_playlist_add_position) {
            if (ClickGuard.allowClick()) {
                showAddPositionDialog();
            }
        }
    }
}
