package loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import settings.ConfigSettings;

import util.DebugConfig;

import version.VersionConfig;

/**
 * Loads one config list: first fetches a newer list from getServerUrl when the version config's
 * server offers one, then reads the downloaded copy at getLocalPath when its version allows, else
 * the copy shipped at getAssetPath. Returns null when neither can be parsed.
 */
public abstract class ConfigLoader {

    protected abstract String getAssetPath();

    protected abstract String getServerUrl(boolean test);

    protected abstract String getLocalPath(boolean test);

    protected abstract Object parse(InputStream inputStream) throws Exception;

    public Object load(Context context, VersionConfig config) {
        boolean test = ConfigSettings.getInstance().isTestConfig();
        File local = new File(getLocalPath(test));
        if (config != null) {
            config.refresh(getServerUrl(test), local, test);
        }
        if (local.isFile() && (config == null || config.isLocalUsable(context, test))) {
            try (InputStream in = new FileInputStream(local)) {
                return parse(in);
            } catch (Exception e) {
                DebugConfig.logError("ConfigLoader", e);
            }
        }
        try (InputStream in = context.getAssets().open(getAssetPath())) {
            return parse(in);
        } catch (Exception e) {
            DebugConfig.logError("ConfigLoader", e);
        }
        return null;
    }
}
