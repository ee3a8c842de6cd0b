package version;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.DebugConfig;

/**
 * The version file of a config list ({"version": n}). A downloaded list is used only while its
 * version file is not older than the one shipped in the assets; refresh downloads a newer one.
 */
public abstract class VersionConfig {
    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");

    protected abstract String getAssetPath();

    protected abstract String getServerUrl(boolean test);

    protected abstract String getLocalPath(boolean test);

    public int getAssetVersion(Context context) {
        try (InputStream in = context.getAssets().open(getAssetPath())) {
            return readVersion(in);
        } catch (Exception e) {
            return -1;
        }
    }

    public int getLocalVersion(boolean test) {
        File file = new File(getLocalPath(test));
        if (!file.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readVersion(in);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * True when a local copy exists and is at least as new as the shipped one.
     */
    public boolean isLocalUsable(Context context, boolean test) {
        int local = getLocalVersion(test);
        return local >= 0 && local >= getAssetVersion(context);
    }

    /**
     * Fetches the server's version file; when it is newer than the local one, or list is missing,
     * fetches the list from listUrl into list and keeps the version file beside it. A failed fetch
     * leaves the local files as they were.
     */
    public void refresh(String listUrl, File list, boolean test) {
        try {
            byte[] version = fetch(getServerUrl(test));
            if (list.isFile() && readVersion(new ByteArrayInputStream(version)) <= getLocalVersion(test)) {
                return;
            }
            save(fetch(listUrl), list);
            save(version, new File(getLocalPath(test)));
        } catch (Exception e) {
            DebugConfig.logError("VersionConfig", e);
        }
    }

    private static byte[] fetch(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /** Writes beside the file first, so a broken write leaves the old copy whole. */
    private static void save(byte[] data, File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            throw new java.io.IOException("cannot replace " + file);
        }
    }

    private static int readVersion(InputStream in) throws java.io.IOException {
        byte[] data = in.readAllBytes();
        Matcher matcher = VERSION.matcher(new String(data, "UTF-8"));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }
}
