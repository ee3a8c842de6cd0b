/*
 * Overrides getWidgetKey so BaseAppWidget sees this provider as "4*2".
 */
package com.prisario.music.widget;

/** The 4*2 home-screen widget. */
public class WidgetProvider4x2 extends BaseAppWidget {
    @Override
    public String getWidgetKey() {
        return "4*2";
    }
}
