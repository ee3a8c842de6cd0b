package theme;

import android.content.Context;

import db.TaskExecutor;

import skin.SkinAttributes;
import skin.SkinManager;

import util.MainHandler;

/**
 * Start-up settings of the skins. init runs once the app may read storage: the current skin's
 * picture (which may be a user file) is loaded off the main thread and the skin is then applied
 * again so the open screens show it.
 */
public class MusicThemeConfig {

    public void init(Context context) {
        final Context appContext = context.getApplicationContext();
        final SkinAttributes skin = SkinManager.getInstance().getCurrentSkin();
        TaskExecutor.getInstance().execute(() -> {
            skin.prepare(appContext);
            MainHandler.getInstance().post(() -> SkinManager.getInstance().changeSkin(skin, false, true));
        });
    }

}
