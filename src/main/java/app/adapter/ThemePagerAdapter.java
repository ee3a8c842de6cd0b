package app.adapter;

import android.content.Context;

import transform.PageTransformer;

/**
 * Page look of the theme preview pager (the side pages shrink and fade); the name the theme
 * screen uses for PageTransformer.
 */
public class ThemePagerAdapter extends PageTransformer {

    public ThemePagerAdapter(Context context) {
    }
}
