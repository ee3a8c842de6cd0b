/*
 * Overrides getWidgetKey so BaseAppWidget sees this provider as "3*2".
 */
package com.prisario.music.widget;

/** The 3*2 home-screen widget. */
public class WidgetProvider3x2 extends BaseAppWidget {
    @Override
    public String getWidgetKey() {
        return "3*2";
    }
}
