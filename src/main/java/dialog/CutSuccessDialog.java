/*
 * Acts as its own listener: play forwards the new path and close forwards null, both through
 * onFinishWithPath. Nothing is sent when VideoCutManager has no listener.
 */
package dialog;

import android.os.Bundle;

import videocut.VideoCutManager;

/** CutResultFragment for CutActivity: play or close goes to VideoCutManager's listener. */
public class CutSuccessDialog extends CutResultFragment implements CutResultFragment.CutResultListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Because this runs in onCreate, a recreated dialog gets its listener back too.
        setListener(this);
    }

    @Override
    public void onPlay(String newPath) {
        finish(newPath);
    }

    @Override
    public void onClose() {
        finish(null);
    }

    private void finish(String path) {
        if (VideoCutManager.getInstance().getListener() != null) {
            VideoCutManager.getInstance().getListener().onFinishWithPath(path);
        }
    }
}
