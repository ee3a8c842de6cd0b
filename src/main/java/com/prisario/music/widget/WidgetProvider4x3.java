/*
 * Overrides the base widget's key with the fixed string "4*3".
 */
package com.prisario.music.widget;

/** The 4*3 home-screen widget. */
public class WidgetProvider4x3 extends BaseAppWidget {
    @Override
    public String getWidgetKey() {
        return "4*3";
    }
}
