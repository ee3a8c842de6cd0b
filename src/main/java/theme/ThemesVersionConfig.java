/*
 * Gives the VersionConfig base class the asset, server and local locations of the themes list
 * version file. These mirror ThemesConfigLoader's paths, so the version JSON sits beside the list
 * it describes. The non-test server URL reuses ThemesConfigLoader.getServer, so both files resolve
 * against the same server folder.
 */
package theme;

import util.FileNames;

import version.VersionConfig;

/**
 * 主题列表版本号
 */

public class ThemesVersionConfig extends VersionConfig {
    @Override
    protected String getAssetPath() {
        return "skin/themes_list_version.json";
    }

    @Override
    protected String getServerUrl(boolean test) {
        if (test) {
            return "http://203.0.113.86:8092/file/themes/themes_list_version.json";
        }
        return ThemesConfigLoader.getServer() + "themes_list_version.json";
    }

    @Override
    protected String getLocalPath(boolean test) {
        if (test) {
            return FileNames.getRootPath() + "Test/Skins/themes_list_version.json";
        }
        return FileNames.getRootPath() + "Skins/themes_list_version.json";
    }
}
