/*
 * Turns changes of the show-hidden-folders and show-directory switches into a HiddenFoldersEvent
 * or ShowDirectoryEvent carrying the new checked state, posted through the AudioController
 * singleton; it keeps no state of its own.
 */
package app.preferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import app.event.HiddenFoldersEvent;
import app.event.ShowDirectoryEvent;

public class FolderPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public FolderPreferenceController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory)).setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean checked) {
        // Rows are told apart by view id, and a change from any other row is ignored.
        if (preferenceItemView.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().postEvent(new HiddenFoldersEvent(checked));
        } else if (preferenceItemView.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().postEvent(new ShowDirectoryEvent(checked));
        }
    }
}
