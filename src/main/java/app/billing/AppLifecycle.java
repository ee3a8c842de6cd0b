/*
 * Sets up app-wide singletons when the application starts and provides two teardown paths. onInit
 * registers the activity listeners and restores desktop and status-bar lyric visibility from saved
 * settings. It then installs the crash handler when debug is off, sets up permissions and theme,
 * and installs a locale provider. exit() adds a listener that kills the process once the activity
 * tracker counts no alive or pending activities, then finishes every activity and releases audio;
 * reset() only clears the tracker and releases audio.
 */
package app.billing;

import android.app.Application;
import android.os.Process;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;

import app.dialog.builder.MusicPreferences;
import app.dialog.builder.PermissionHelper;

import app.audio.AudioController;
import app.desklyric.DeskLyricManager;
import app.lyric.LyricConfigManager;
import media.PlayerLifecycleListener;

import java.util.Locale;

import language.LanguageManager;

import monitor.ActivityMonitor;

import app.sleep.PlayerManager;

import app.theme.ThemeManager;

import startup.StartupHelper;

import theme.MusicThemeConfig;

import util.CrashHandler;
import util.DebugConfig;

public class AppLifecycle implements ActivityTracker.ApplicationInitializer {
    /**
     * Registered only by exit(), so the process is killed only after an explicit exit and not
     * whenever activities happen to close.
     */
    private final ActivityTracker.ActivityListener killListener = new ActivityTracker.ActivityListener() { 
        @Override 
        public void onChanged(ActivityTracker.ActivityCounts info) {
            // Ends the process once nothing is left
            if (info.getAliveCount() + info.getPendingCount() == 0) {
                Process.killProcess(Process.myPid());
            }
        } 
    };

    @Override
    public void onInit(Application app) {
        StartupHelper.init();
        DebugConfig.debug = false;
        AndroidUtil.init(app, -1572518391);
        ActivityTracker.getInstance().setDebug(DebugConfig.debug);
        ActivityTracker.getInstance().addListener(new PlayerLifecycleListener());
        // The lyric windows that were on when the app last ran come back.
        DeskLyricManager.getInstance().setShown(MusicPreferences.getInstance().isShowDesktopLyrics());
        DeskLyricManager.getStatusBarLyric().setShown(LyricConfigManager.getInstance().getConfig().isEnabled());
        ActivityTracker.getInstance().addListener(new ActivityMonitor());
        // Because debug was just set to false, this branch always runs and the crash handler is
        // installed on every start.
        if (!DebugConfig.debug) {
            CrashHandler.getInstance().install(app);
        }
        PermissionHelper.init(app);
        ThemeManager.getInstance().init(new MusicThemeConfig(), true);
        LanguageManager.setLocaleProvider(new LanguageManager.LocaleProvider() { 
            @Override 
            public boolean isForced() { return false; }
            
            @Override 
            public Locale getLocale() {
                MusicPreferences prefs = MusicPreferences.getInstance();
                String lang = prefs.getLocalLanguage();
                // No saved language: if the first-run flag is pending, English is saved and
                // returned and the flag is cleared, so the next call finds a stored language and
                // returns new Locale("en", country) instead. Otherwise the system locale is used.
                if (TextUtils.isEmpty(lang)) {
                    if (prefs.isDefaultLanguagePending()) {
                        prefs.setDefaultLanguagePending(false);
                        Locale en = Locale.ENGLISH;
                        prefs.setLocalLanguage(en.getLanguage());
                        prefs.setLocalCountry(en.getCountry());
                        return en;
                    }
                    return LanguageManager.getSystemLocale();
                }
                return new Locale(lang, prefs.getLocalCountry());
            }
        });
    }

    public void reset() {
        ActivityTracker.getInstance().clear();
        AudioController.getInstance().release();
    }

    public void exit() {
        // The kill listener must be in place before finishAll, so that the activity count reaching
        // zero triggers the kill.
        ActivityTracker.getInstance().addListener(this.killListener);
        ActivityTracker.getInstance().finishAll();
        AudioController.getInstance().release();
        PlayerManager.getInstance().pause();
    }
}
