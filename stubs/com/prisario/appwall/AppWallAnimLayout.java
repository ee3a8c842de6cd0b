/*
 * Stand-in for the app-wall SDK's AppWallAnimLayout (the animated "more apps" entry in the
 * toolbar menu). The SDK is not available; this is a plain FrameLayout holding the entry's icon.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context) {
        super(context);
    }

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
