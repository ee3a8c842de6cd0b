package widget;

import android.appwidget.AppWidgetProvider;

/**
 * One widget size the app offers: its classify ("4*1" ...), the provider that draws it, the name
 * and picture shown in the widget list, and the style it is drawn with.
 */
public class WidgetItem {
    private final String classify;
    private final Class<? extends AppWidgetProvider> provider;
    private final int nameRes;
    private WidgetStyle style;

    public WidgetItem(String classify, Class<? extends AppWidgetProvider> provider, int nameRes, WidgetStyle style) {
        this.classify = classify;
        this.provider = provider;
        this.nameRes = nameRes;
        this.style = style;
    }

    public String getClassify() {
        return classify;
    }

    public Class<? extends AppWidgetProvider> getProvider() {
        return provider;
    }

    public int getNameRes() {
        return nameRes;
    }

    public WidgetStyle getStyle() {
        return style;
    }

    public void setStyle(WidgetStyle style) {
        this.style = style;
    }
}
