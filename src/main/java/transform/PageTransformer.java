package transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Pages beside the current one shrink to 85% and fade to half, so the current page stands out. */
public class PageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - 0.15f * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * offset);
    }
}
