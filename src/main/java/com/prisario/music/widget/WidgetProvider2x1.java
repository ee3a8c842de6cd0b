/*
 * Overrides getWidgetKey so BaseAppWidget sees this provider as "2*1".
 */
package com.prisario.music.widget;

/** The 2*1 home-screen widget. */
public class WidgetProvider2x1 extends BaseAppWidget {
    @Override
    public String getWidgetKey() {
        return "2*1";
    }
}
