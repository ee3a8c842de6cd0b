package util;

import android.os.Environment;

import java.io.File;

/**
 * File names and the app's folder on external storage.
 */
public class FileNames {

    /**
     * The name after the last '/', without its extension unless withExtension is set.
     */
    public static String getName(String path, boolean withExtension) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * The app's folder on external storage, ending with '/'.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MusicPlayer" + File.separator;
    }

    public static String getFileName(String path) {
        return getName(path, true);
    }

    public static String getFileName(String path, boolean withExtension) {
        return getName(path, withExtension);
    }

    public static String stripExtension(String name) {
        return getName(name, false);
    }

    public static String getNameWithoutExtension(String path) {
        return getName(path, false);
    }

    public static String toDisplayName(String path) {
        return getName(path, false);
    }

    public static String getDisplayName(String path) {
        return getName(path, false);
    }

    /**
     * The folder's name, the key that picks a folder's icon and default cover.
     */
    public static String getFolderIcon(String folderPath) {
        if (folderPath == null) {
            return null;
        }
        String path = folderPath.endsWith("/") ? folderPath.substring(0, folderPath.length() - 1) : folderPath;
        return getName(path, true);
    }

    public static String toFolderKey(String folderName) {
        return folderName == null ? null : folderName.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Everything before the last '/' (no trailing '/'); "" when there is none.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /**
     * The extension of the name, with its dot when withDot is set; "" when there is none.
     */
    public static String getExtension(String name, boolean withDot) {
        if (name == null) {
            return "";
        }
        String fileName = getName(name, true);
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return withDot ? fileName.substring(dot) : fileName.substring(dot + 1);
    }

    /**
     * The path with suffix put before its extension ("a/b.mp3", "_cut" gives "a/b_cut.mp3").
     */
    public static String withSuffix(String path, String suffix) {
        String ext = getExtension(path, true);
        return path.substring(0, path.length() - ext.length()) + suffix + ext;
    }

    /**
     * The name with the characters a file name may not hold replaced by '_'.
     */
    public static String toFileName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file or the folder with all it holds; true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }
}
