/*
 * On first creation, starts a VideoCutter for the arguments, then relays its progress and result.
 * The static active field points to the live instance because the cutter keeps calling back on the
 * instance that started it. After a configuration change replaces that fragment, the callbacks
 * read active and update the current dialog instead.
 */
package dialog;

import android.os.Bundle;

import com.prisario.video.entity.Video;

import java.io.File;

import cutter.VideoCutListener;
import cutter.VideoCutter;
import videocut.VideoCutManager;

/**
 * CutProgressFragment that runs CutActivity's cut: "duration" microseconds of the "video" from
 * "start", saved as "name".mp4 next to it; the result goes to VideoCutManager's listener.
 */
public class CutProgressDialog extends CutProgressFragment implements VideoCutListener {

    private static CutProgressDialog active;
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        active = this;
        // restored marks a recreated dialog, whose cut may have ended while the screen was gone.
        restored = savedInstanceState != null;
        // A recreated dialog belongs to a cut that is already running.
        if (savedInstanceState == null && !VideoCutter.isCutting()) {
            Bundle args = requireArguments();
            Video video = args.getParcelable("video");
            // start and duration are in microseconds, and dividing by 1000 gives milliseconds. For
            // example, start 2500000 and duration 10000000 become 2500 to 12500 ms.
            long startMs = args.getLong("start") / 1000;
            long endMs = startMs + args.getLong("duration") / 1000;
            File out = new File(new File(video.getPath()).getParentFile(), args.getString("name") + ".mp4");
            new VideoCutter().start(requireContext(), VideoCutManager.toMediaItem(video), out.getPath(), startMs, endMs, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog cannot be cancelled, so a recreated one whose cut is no longer running would
        // otherwise stay up.
        if (restored && !VideoCutter.isCutting()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (active == this) {
            active = null;
        }
    }

    @Override
    public void onPlaybackProgress(float progress) {
        CutProgressDialog target = active;
        if (target != null) {
            // progress is a fraction of the whole; 0.42 becomes 42 on the 0-100 bar.
            target.setProgress((int) (progress * 100));
        }
    }

    @Override
    public void onVideoChosen(String path) {
        CutProgressDialog target = active;
        if (target != null && target.isAdded()) {
            target.dismissAllowingStateLoss();
        }
        if (VideoCutManager.getInstance().getListener() != null) {
            // A null path means the cut failed, so success is reported as false along with the
            // null path.
            VideoCutManager.getInstance().getListener().onSaveResult(path != null, path);
        }
    }
}
