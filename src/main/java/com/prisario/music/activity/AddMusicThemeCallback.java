/*
 * Check boxes are tinted with the accent colour of the theme given at construction, not of the
 * attributes passed in. Any other tag or view goes to ActivityAddMusic.applySkin, and its answer
 * is returned.
 */
package com.prisario.music.activity;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

import skin.SkinAttributes;
import skin.SkinAwareItem;

/** ActivityAddMusic's skin: check boxes in the accent colour, the rest as the screen paints it. */
class AddMusicThemeCallback implements SkinAwareItem {
    private final ActivityAddMusic activity;
    private final SkinAttributes theme;

    AddMusicThemeCallback(ActivityAddMusic activity, SkinAttributes theme) {
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        if ("checkBox".equals(tag) && view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, ColorStateList.valueOf(theme.getAccentColor()));
            // True tells the caller this view is handled.
            return true;
        }
        return activity.applySkin(attributes, tag, view);
    }
}
