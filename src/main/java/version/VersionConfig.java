package version;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The version file of a config list ({"version": n}). A downloaded list is used only while its
 * version file is not older than the one shipped in the assets.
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

    private static int readVersion(InputStream in) throws java.io.IOException {
        byte[] data = in.readAllBytes();
        Matcher matcher = VERSION.matcher(new String(data, "UTF-8"));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }
}
