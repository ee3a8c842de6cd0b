package app.dialog.builder;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import util.DebugConfig;

/**
 * Writes a bitmap to a file as a full-quality JPEG, creating the folder first.
 */
public class ImageSaver {

    public static void save(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            DebugConfig.logError("ImageSaver", e);
        }
    }
}
