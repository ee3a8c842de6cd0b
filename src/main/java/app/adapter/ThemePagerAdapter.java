package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page look of the theme preview pager: the side pages are shrunk and dimmed so the selected
 * theme stands out.
 */
public class ThemePagerAdapter implements ViewPager.PageTransformer {

    public ThemePagerAdapter(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - 0.15f * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.4f * offset);
    }
}
