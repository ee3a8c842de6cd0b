/*
 * Stand-in for the app-wall SDK's listener of the wall's badge count; see
 * com.prisario.appwall.AppWallManager.
 */
package com.prisario.appwall.listener;

public interface OnAppWallCountListener {
    void updateCount();
}
