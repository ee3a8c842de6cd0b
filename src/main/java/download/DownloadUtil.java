package download;

import util.FileNames;

/**
 * Where a downloaded file is kept: the app folder's "Download" directory, named after the URL.
 */
public class DownloadUtil {

    public static String getFilePath(String url) {
        return FileNames.getRootPath() + "Download/" + Integer.toHexString(url.hashCode()) + "_" + FileNames.getName(url, true);
    }
}
