package common;

import util.FileNames;

/** Where the audio editor saves its clips. */
public class AudioPaths {

    /** The clips' folder inside the app's folder, ending with '/'. */
    public static String getDirectory() {
        return FileNames.getRootPath() + "AudioEditor/";
    }
}
