/*
 * Gives the base widget the fixed key "4*4" for this widget.
 */
package com.prisario.music.widget;

/** The 4*4 home-screen widget. */
public class WidgetProvider4x4 extends BaseAppWidget {
    @Override
    public String getWidgetKey() {
        return "4*4";
    }
}
