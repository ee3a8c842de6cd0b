/*
 * Downloads a theme picture into DownloadUtil's file for its URL. download marks the URL as
 * running under the class lock and registers the optional listener. It then streams the body on
 * TaskExecutor into a .tmp file, which is renamed onto the target only after the whole body is
 * written. Because getState reads the running set and the final file, a partial download never
 * counts as state 3.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

import db.TaskExecutor;
import download.DownloadUtil;
import util.DebugConfig;

/**
 * Downloads theme pictures to DownloadUtil's file for the URL (where the theme loader reads
 * them). States: 0 not downloaded, 1 downloading, 3 downloaded.
 */
public class ThemeDownloader {
    /**
     * URLs now downloading, guarded by the ThemeDownloader class lock that getState also takes.
     */
    private static final Set<String> running = new HashSet<>();

    public static synchronized int getState(String url) {
        if (running.contains(url)) return 1;
        return new File(DownloadUtil.getFilePath(url)).isFile() ? 3 : 0;
    }

    /** Starts the download unless it runs or is done; listener (may be null) hears of it too. */
    public static void download(final String url, final DownloadListener listener) {
        synchronized (ThemeDownloader.class) {
            // Checking the state and adding the URL inside one lock stops two concurrent calls for
            // the same URL from both starting a download.
            if (getState(url) != 0) return;
            running.add(url);
        }
        if (listener != null) DownloadManager.addListener(listener);
        DownloadManager.notifyStart(url);
        TaskExecutor.getInstance().execute(() -> {
            File file = new File(DownloadUtil.getFilePath(url));
            File temp = new File(file.getPath() + ".tmp");
            int status = 1;
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // The length is -1 when the server does not send it; progress is then not reported
                // at all.
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) DownloadManager.notifyProgress(url, done, total);
                    }
                }
                // Status 0 is reported only when the rename succeeds. A failed rename leaves
                // status 1.
                if (temp.renameTo(file)) status = 0;
            } catch (Exception e) {
                DebugConfig.logError("ThemeDownloader", e);
                // A failed download deletes its partial temp file, so a new attempt starts from
                // nothing.
                temp.delete();
            }
            // The URL leaves the running set before finish is reported, so getState then gives 3
            // after a success or 0 after a failure, and a new download may start.
            synchronized (ThemeDownloader.class) {
                running.remove(url);
            }
            DownloadManager.notifyFinish(url, status);
            if (listener != null) {
                // Removal is posted to the main looper after the finish event, so this listener
                // hears its own finish before it is dropped.
                new Handler(Looper.getMainLooper()).post(() -> DownloadManager.removeListener(listener));
            }
        });
    }
}
