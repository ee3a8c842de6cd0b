/*
 * Stand-in for the app-wall SDK's AppWallSidebarAnimLayout (the animated "more apps" entry of the
 * side menu). The SDK is not available; the entry is a plain layout with nothing to animate.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;

public class AppWallSidebarAnimLayout extends AppWallAnimLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The SDK plays its attention animation here; the stand-in has none. */
    public void startAnim() {
    }
}
