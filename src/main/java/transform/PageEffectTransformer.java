package transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The page switch effects of PageEffectDialog's list, by their index there; 0 is the plain slide.
 */
public class PageEffectTransformer implements ViewPager2.PageTransformer {
    private final int effect;

    public PageEffectTransformer(int effect) {
        this.effect = effect;
    }

    @Override
    public void transformPage(View page, float position) {
        float width = page.getWidth();
        float height = page.getHeight();
        float offset = Math.min(1f, Math.abs(position));
        // Each effect starts from the untouched page, so a page keeps nothing of the effect before.
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setTranslationX(0f);
        page.setTranslationZ(0f);
        page.setPivotX(width / 2);
        page.setPivotY(height / 2);
        switch (effect) {
            case 1: // Accordion: the page folds towards its outer edge.
                page.setPivotX(position < 0 ? 0 : width);
                page.setScaleX(1f - offset);
                break;
            case 2: // Cube in: the pages turn inwards on their shared edge.
                page.setPivotX(position > 0 ? 0 : width);
                page.setPivotY(0);
                page.setRotationY(-90f * position);
                break;
            case 3: // Cube out: the pages turn outwards, like the sides of a cube.
                page.setPivotX(position < 0 ? width : 0);
                page.setRotationY(90f * position);
                break;
            case 4: // Depth: the next page waits behind, small and faded, while the current one slides away.
                if (position > 0) {
                    page.setAlpha(1f - offset);
                    page.setTranslationX(-width * position);
                    page.setTranslationZ(-1f);
                    page.setScaleX(1f - 0.25f * offset);
                    page.setScaleY(1f - 0.25f * offset);
                }
                break;
            case 5: // Flip horizontal: the page turns over about its vertical axis.
            case 6: // Flip vertical: the page turns over about its horizontal axis.
                page.setTranslationX(-width * position);
                if (effect == 5) {
                    page.setRotationY(180f * position);
                } else {
                    page.setRotationX(180f * position);
                }
                page.setAlpha(offset < 0.5f ? 1f : 0f);
                break;
            case 7: // Rotate down: the pages swing about a point below them.
                page.setPivotY(height);
                page.setRotation(18.75f * position);
                break;
            case 8: // Rotate up: the pages swing about a point above them.
                page.setPivotY(0);
                page.setRotation(-15f * position);
                break;
            case 9: // Scale in out: the page shrinks towards its outer edge.
                page.setPivotX(position < 0 ? 0 : width);
                page.setScaleX(1f - offset);
                page.setScaleY(1f - offset);
                break;
            case 10: // Stack: the next page lies still under the current one, which slides off it.
                if (position > 0) {
                    page.setTranslationX(-width * position);
                    page.setTranslationZ(-1f);
                }
                break;
            case 11: // Tablet: the pages turn like a tablet seen from the side.
                page.setRotationY((position < 0 ? 30f : -30f) * offset);
                break;
            case 12: // Zoom in: the page grows from its centre as it comes in.
                page.setScaleX(1f - offset);
                page.setScaleY(1f - offset);
                break;
            case 13: // Zoom out: the page grows and fades as it leaves.
                page.setScaleX(1f + offset);
                page.setScaleY(1f + offset);
                page.setAlpha(1f - offset);
                break;
            default:
                break;
        }
    }
}
