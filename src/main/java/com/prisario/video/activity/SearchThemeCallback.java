/*
 * Sits in front of SearchActivity's own skin handling: only the EditText tagged "searchEdit" is
 * coloured here, and every other view goes on to activity.applySkin.
 */
package com.prisario.video.activity;

import android.view.View;
import android.widget.EditText;

import skin.SkinAttributes;
import skin.SkinAwareItem;

/** SearchActivity's skin: the search box's text and hint in the skin's text colours. */
class SearchThemeCallback implements SkinAwareItem {
    private final SearchActivity activity;

    SearchThemeCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        if ("searchEdit".equals(tag) && view instanceof EditText) {
            ((EditText) view).setTextColor(attributes.getTextColor());
            ((EditText) view).setHintTextColor(attributes.getExtraTextColor());
            // Returning here means the activity's handler never sees the search box.
            return true;
        }
        return activity.applySkin(attributes, tag, view);
    }
}
