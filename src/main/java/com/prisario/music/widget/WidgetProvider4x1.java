/*
 * Overrides getWidgetKey so BaseAppWidget sees this provider as "4*1".
 */
package com.prisario.music.widget;

/** The 4*1 home-screen widget. */
public class WidgetProvider4x1 extends BaseAppWidget {
    @Override
    public String getWidgetKey() {
        return "4*1";
    }
}
