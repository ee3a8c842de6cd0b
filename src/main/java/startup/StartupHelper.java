package startup;

import android.os.StrictMode;

/**
 * The first step of the app's start-up, before anything else runs.
 */
public class StartupHelper {

    /**
     * Lets file uris leave the app. The app hands songs and pictures over by file uri (the media
     * scanner broadcast after a song is saved, the crop screens of artwork and themes); from
     * Android 7 the platform ends the process on such an intent unless the VM policy allows it.
     */
    public static void init() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
