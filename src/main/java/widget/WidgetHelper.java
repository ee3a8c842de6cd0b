/*
 * Holds a fixed table of widget themes and builds the style list for each widget size. Callers get
 * copies of the themes and fresh style lists. A placed widget's size key is found by matching its
 * provider class against WidgetManager's widget items.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The catalogue of widget themes and styles, and the classify of a placed widget.
 */
public class WidgetHelper {
    /**
     * Type 0 marks a colour theme and type 1 a picture theme; getThemes filters on the type, and
     * getStyles picks its defaults from this table by index.
     */
    private static final WidgetTheme[] THEMES = {
            new WidgetTheme(1, 0, R.drawable.widget_bg_white, R.drawable.widget_bg_white, false, 1f),
            new WidgetTheme(2, 0, R.drawable.widget_bg_black, R.drawable.widget_bg_black, true, 0.6f),
            new WidgetTheme(3, 0, R.drawable.widget_bg_blue, R.drawable.widget_bg_blue, true, 1f),
            new WidgetTheme(4, 1, R.drawable.widget_bg_image_1, R.drawable.widget_bg_image_1, true, 1f),
            new WidgetTheme(5, 1, R.drawable.widget_bg_image_2, R.drawable.widget_bg_image_2, false, 1f)};

    /** Copies of the colour themes and/or the picture themes. */
    public static List<WidgetTheme> getThemes(boolean colors, boolean images) {
        List<WidgetTheme> list = new ArrayList<>();
        for (WidgetTheme theme : THEMES) {
            // Type 0 follows the colors flag and any other type follows the images flag; with both
            // flags false the list is empty.
            if (theme.getType() == 0 ? colors : images) {
                list.add(theme.copy());
            }
        }
        return list;
    }

    /** Fresh styles of a size, each with its default theme. */
    public static List<WidgetStyle> getStyles(Context context, String classify) {
        List<WidgetStyle> list = new ArrayList<>();
        if ("2*1".equals(classify)) {
            list.add(new WidgetStyle(classify, R.layout.widget_2x1, R.drawable.widget_preview_2x1, THEMES[1]));
        } else if ("3*2".equals(classify)) {
            list.add(new WidgetStyle(classify, R.layout.widget_3x2, R.drawable.widget_preview_3x2, THEMES[1]));
        } else if ("4*2".equals(classify)) {
            list.add(new WidgetStyle(classify, R.layout.widget_4x2, R.drawable.widget_preview_4x2, THEMES[1]));
        } else if ("4*3".equals(classify)) {
            list.add(new WidgetStyle(classify, R.layout.widget_4x3, R.drawable.widget_preview_4x3, THEMES[1]));
        } else if ("4*4".equals(classify)) {
            list.add(new WidgetStyle(classify, R.layout.widget_4x4, R.drawable.widget_preview_4x4, THEMES[3]));
        } else {
            // Any other key, null included, gets the 4*1 style, and that style carries "4*1"
            // rather than the key passed in.
            list.add(new WidgetStyle("4*1", R.layout.widget_4x1, R.drawable.widget_preview_4x1, THEMES[1]));
        }
        return list;
    }

    /** The classify of a placed widget from its provider, or null for an unknown id. */
    public static String getClassify(Context context, int widgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
        // An id with no provider info gives null without looking at the items.
        if (info == null || info.provider == null) {
            return null;
        }
        for (WidgetItem item : WidgetManager.getWidgetItems()) {
            // Matching is by the provider's class name, so the first item whose provider class has
            // that name gives the key.
            if (item.getProvider().getName().equals(info.provider.getClassName())) {
                return item.getClassify();
            }
        }
        return null;
    }
}
