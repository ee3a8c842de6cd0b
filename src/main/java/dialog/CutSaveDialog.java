/*
 * Adapts OutputPickerFragment to a Video. It turns the "video" argument into the "item" argument
 * the parent reads, and installs a listener that passes the chosen file's name to
 * VideoCutManager's listener.
 */
package dialog;

import android.os.Bundle;

import com.prisario.video.entity.Video;

import util.FileNames;
import videocut.VideoCutManager;

/** OutputPickerFragment for CutActivity: the Video comes in the "video" argument, the name goes to VideoCutManager. */
public class CutSaveDialog extends OutputPickerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Video video = requireArguments().getParcelable("video");
        requireArguments().putParcelable("item", VideoCutManager.toMediaItem(video));
        setListener(new OutputPickerListener() {
            @Override
            public void onPathSelected(String path) {
                if (VideoCutManager.getInstance().getListener() != null) {
                    VideoCutManager.getInstance().getListener().onNameInput(FileNames.getName(path, false));
                }
            }
        });
        // The argument and the listener are set before this call, so both are in place before the
        // parent builds its dialog.
        super.onCreate(savedInstanceState);
    }
}
