/*
 * Carries out the save that ActivityThemeEdit starts through AsyncRunner: it loads the edited
 * theme's resources, has ThemeManager replace the source theme with it, and applies it on the main
 * thread. Both themes are read directly from the activity's fields.
 */
package com.prisario.music.activity;

import android.app.Application;

import app.audio.AudioController;
import app.event.ThemeEvent;
import app.theme.ThemeManager;

import skin.SkinManager;

import java.io.File;

import util.FileNames;
import util.StringUtil;

class SaveThemeTask implements Runnable {
    final ActivityThemeEdit activity;
    final Application application;

    SaveThemeTask(ActivityThemeEdit activityThemeEdit, Application application) {
        this.activity = activityThemeEdit;
        this.application = application;
    }

    @Override
    public void run() {
        this.activity.editingTheme.loadResources(this.application);
        ThemeManager.getInstance().replacePicture(this.activity.sourceTheme, this.activity.editingTheme);
        // For source type 1, when the picture path changed, the old picture file is deleted and a
        // ThemeEvent tells listeners to reload their theme lists.
        if (this.activity.sourceTheme.getSourceType() == 1 && !StringUtil.isEqual(this.activity.sourceTheme.getPicturePath(), this.activity.editingTheme.getPicturePath())) {
            FileNames.deleteFile(new File(this.activity.sourceTheme.getPicturePath()));
            AudioController.getInstance().notifyListeners(new ThemeEvent());
        }
        // Applying the skin is posted to the activity's UI thread.
        this.activity.runOnUiThread(() -> {
            SkinManager.getInstance().applyTheme(SaveThemeTask.this.activity.editingTheme);
        });
    }
}
