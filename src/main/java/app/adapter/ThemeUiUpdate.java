/*
 * On the UI thread, switches the app skin to the loaded theme, then passes theme.copy(false) to
 * setCurrentTheme so the adapter can refresh its check marks.
 */
package app.adapter;

import app.theme.ThemeManager;

class ThemeUiUpdate implements Runnable {
    final ThemeApplyTask task;

    ThemeUiUpdate(ThemeApplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ThemeManager.getInstance().changeSkin(this.task.theme, false, true);
        this.task.adapter.setCurrentTheme(this.task.theme.copy(false));
    }
}
