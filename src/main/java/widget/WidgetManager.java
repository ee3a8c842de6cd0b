/*
 * Keeps one WidgetItem per widget size, each built from the look saved in shared preferences. It
 * redraws the placed widgets of a size through AppWidgetManager with the current song, the play
 * state, the style's colours and the theme. As a music-state listener it redraws every size on
 * each song or play-state change. save, onAppWidgetUpdated and onAppWidgetDeleted let callers
 * store a look, redraw one size, or drop a look once no widget of that size is placed.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.WidgetProvider2x1;
import com.prisario.music.widget.WidgetProvider3x2;
import com.prisario.music.widget.WidgetProvider4x1;
import com.prisario.music.widget.WidgetProvider4x2;
import com.prisario.music.widget.WidgetProvider4x3;
import com.prisario.music.widget.WidgetProvider4x4;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.MusicStateListener;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The home-screen widgets' controller (AudioController.getWidgetController): the widget sizes with
 * their saved style, theme and opacity, and the drawing of every placed widget with the current
 * song and play state, again whenever those change.
 */
public class WidgetManager implements MusicStateListener {
    /**
     * Shared-preferences file holding one entry per size key, in the form "style index,theme
     * id,alpha".
     */
    private static final String PREFS = "widget_styles";
    private static WidgetManager instance;
    private final List<WidgetItem> items = new ArrayList<>();

    public static synchronized WidgetManager getInstance() {
        // The manager is created on first use, and its constructor reads preferences through
        // AppManager's context.
        if (instance == null) {
            instance = new WidgetManager();
        }
        // The player is made anew after an exit: follow the current one.
        AudioController.getInstance().addListener(instance);
        return instance;
    }

    public static List<WidgetItem> getWidgetItems() {
        // Returns the manager's own list, so changes to it are seen by every caller.
        return getInstance().items;
    }

    private WidgetManager() {
        // Order matters: findWidget falls back to the first item, so an unknown key resolves to
        // 4*1.
        add("4*1", WidgetProvider4x1.class, R.string.widget_4x1);
        add("4*2", WidgetProvider4x2.class, R.string.widget_4x2);
        add("4*3", WidgetProvider4x3.class, R.string.widget_4x3);
        add("4*4", WidgetProvider4x4.class, R.string.widget_4x4);
        add("3*2", WidgetProvider3x2.class, R.string.widget_3x2);
        add("2*1", WidgetProvider2x1.class, R.string.widget_2x1);
    }

    /** Adds a size with its saved look ("style index,theme id,alpha"), else its first style. */
    private void add(String classify, Class<? extends android.appwidget.AppWidgetProvider> provider, int nameRes) {
        Context context = getContext();
        List<WidgetStyle> styles = WidgetHelper.getStyles(context, classify);
        WidgetStyle style = styles.get(0);
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(classify, null);
        if (saved != null) {
            String[] parts = saved.split(",");
            try {
                // Example: a saved "1,4,0.8" for a size with one style gives index min(1, 0) = 0,
                // copies theme 4 into that style's theme, and sets its alpha to 0.8.
                style = styles.get(Math.min(Integer.parseInt(parts[0]), styles.size() - 1));
                for (WidgetTheme theme : WidgetHelper.getThemes(true, true)) {
                    if (theme.getId() == Integer.parseInt(parts[1])) {
                        style.getTheme().copyFrom(theme);
                    }
                }
                style.getTheme().setAlpha(Float.parseFloat(parts[2]));
            } catch (RuntimeException e) {
                // An unreadable entry leaves the default look.
            }
        }
        items.add(new WidgetItem(classify, provider, nameRes, style));
    }

    private static Context getContext() {
        return AppManager.getInstance().getContext();
    }

    public WidgetItem findWidget(String classify) {
        for (WidgetItem item : items) {
            if (item.getClassify().equals(classify)) {
                return item;
            }
        }
        // No match, null included, returns the 4*1 item instead of null.
        return items.get(0);
    }

    /** Keeps the widget's look and redraws its placed widgets with it. */
    public void save(WidgetItem item) {
        WidgetStyle style = item.getStyle();
        // indexOf gives -1 when the style is not in a fresh list, and Math.max stores index 0 in
        // that case.
        int index = Math.max(0, WidgetHelper.getStyles(getContext(), item.getClassify()).indexOf(style));
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(item.getClassify(), index + "," + style.getTheme().getId() + "," + style.getTheme().getAlpha()).apply();
        update(item);
    }

    public void onAppWidgetUpdated(String key) {
        update(findWidget(key));
    }

    /** When the last widget of a size is removed, the size goes back to its default look. */
    public void onAppWidgetDeleted(String key) {
        WidgetItem item = findWidget(key);
        Context context = getContext();
        // The entry is removed and the style reset to the first fresh one only when no widget of
        // this size is still placed; otherwise nothing changes.
        if (getWidgetIds(context, item).length == 0) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
            List<WidgetStyle> styles = WidgetHelper.getStyles(context, key);
            item.setStyle(styles.get(0));
        }
    }

    /** Redraws every placed widget. */
    public void updateWidgets() {
        for (WidgetItem item : items) {
            update(item);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        updateWidgets();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        updateWidgets();
    }

    private static int[] getWidgetIds(Context context, WidgetItem item) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, item.getProvider()));
        // A null id array becomes an empty one, so callers can test its length directly.
        return ids == null ? new int[0] : ids;
    }

    private void update(WidgetItem item) {
        Context context = getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = getWidgetIds(context, item);
        // With no placed widgets of this size, nothing is built or sent.
        if (manager == null || ids.length == 0) {
            return;
        }
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        WidgetStyle style = item.getStyle();
        WidgetTheme theme = style.getTheme();
        RemoteViews views = new RemoteViews(context.getPackageName(), style.getLayoutRes());
        views.setImageViewResource(R.id.widget_background_image, theme.getImageRes());
        // Alpha is kept from 0 to 1 while the image takes 0 to 255, so 0.6 becomes round(153.0) =
        // 153.
        views.setInt(R.id.widget_background_image, "setImageAlpha", Math.round(theme.getAlpha() * 255));
        views.setTextViewText(R.id.widget_title, music.getTitle());
        views.setTextViewText(R.id.widget_artist, music.getArtist());
        // The flipper shows child 1 while playing and child 0 otherwise.
        views.setDisplayedChild(R.id.widget_flipper_play_pause, controller.isPlaying() ? 1 : 0);
        for (int id : new int[]{R.id.widget_title, R.id.widget_artist}) {
            // Text and icon tints come from the style, chosen by whether the theme is dark.
            views.setTextColor(id, style.getColor(id, theme.isDark()));
        }
        for (int id : new int[]{R.id.widget_previous, R.id.widget_play, R.id.widget_pause, R.id.widget_next, R.id.widget_setting}) {
            views.setInt(id, "setColorFilter", style.getColor(id, theme.isDark()));
        }
        // Each action has its own request code so the service PendingIntents stay distinct; play
        // and pause share code 2 because they send the same action.
        views.setOnClickPendingIntent(R.id.widget_previous, serviceIntent(context, MusicPlayService.ACTION_PREVIOUS, 1));
        views.setOnClickPendingIntent(R.id.widget_play, serviceIntent(context, MusicPlayService.ACTION_PLAY_PAUSE, 2));
        views.setOnClickPendingIntent(R.id.widget_pause, serviceIntent(context, MusicPlayService.ACTION_PLAY_PAUSE, 2));
        views.setOnClickPendingIntent(R.id.widget_next, serviceIntent(context, MusicPlayService.ACTION_NEXT, 3));
        Intent config = new Intent().setClassName(context, "com.prisario.music.activity.ActivityWidgetConfig").putExtra("KEY_WIDGET_CLASSIFY", item.getClassify())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The classify's hash is the request code, so each size keeps its own config intent with
        // its own extra under FLAG_UPDATE_CURRENT.
        views.setOnClickPendingIntent(R.id.widget_setting, PendingIntent.getActivity(context, item.getClassify().hashCode(), config, flags()));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A tap on the background opens the app only when the package has a launch intent.
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.widget_background_image, PendingIntent.getActivity(context, 0, launch, flags()));
        }
        // One RemoteViews is pushed to every placed widget of this size.
        manager.updateAppWidget(ids, views);
    }

    private static int flags() {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and
        // FLAG_IMMUTABLE supplies the mutability flag that newer Android versions demand.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    /** A tap starts the player service with the action (it runs in the foreground while it plays). */
    private static PendingIntent serviceIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        // From API 26 the service is started through getForegroundService, which is needed to
        // start a service while the app is in the background.
        return Build.VERSION.SDK_INT >= 26 ? PendingIntent.getForegroundService(context, requestCode, intent, flags())
                : PendingIntent.getService(context, requestCode, intent, flags());
    }
}
