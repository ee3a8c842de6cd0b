/*
 * Gives the theme preview pager one centre-cropped ImageView per PictureColorTheme. Each bind asks
 * the theme for its image source and loads it by type: a Drawable, a resource id, or anything else
 * as a path string, with a default picture as the error image. setPageTransformer applies a
 * transformer directly to the holders that exist now, separately from the pager's own scrolling.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.artwork.AlbumArtHelper;
import app.theme.PictureColorTheme;
import app.theme.ThemeManager;
import com.prisario.music.view.viewpager.RecyclePagerAdapter;

/**
 * Pages of the theme preview pager: one picture per theme.
 */
public class ThemeListAdapter extends RecyclePagerAdapter {
    private final Activity activity;
    private List<PictureColorTheme> themes;

    public ThemeListAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<PictureColorTheme> getThemes() {
        return themes;
    }

    public void setThemes(List<PictureColorTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    /** Binds the shown pages again (e.g. once their previews have loaded). */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Gives the pages now shown the look of transformer for where they stand. */
    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        for (Holder holder : getHolders()) {
            View view = holder.itemView;
            // The parent is the pager. Before layout its width is 0, and such pages are skipped so
            // the division below never uses a zero width.
            View pager = (View) view.getParent();
            if (pager != null && pager.getWidth() > 0) {
                int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
                // Page offset in page widths. Example: pager width 1000 with 100 padding on each
                // side gives width 800. A page at left 900 with scrollX 0 gets (900 - 0 - 100) /
                // 800 = 1.0, one page to the right; a page at left 100 gets 0, centred.
                transformer.transformPage(view, (view.getLeft() - pager.getScrollX() - pager.getPaddingLeft()) / (float) width);
            }
        }
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Holder onCreateHolder(int viewType) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(imageView);
    }

    @Override
    public void onBindHolder(Holder holder) {
        ImageView view = (ImageView) holder.itemView;
        // Dispatches on the runtime type of the source. Anything that is neither a Drawable nor an
        // Integer is treated as a path.
        Object source = themes.get(holder.getPosition()).getImageSource(1);
        if (source instanceof Drawable) {
            AlbumArtHelper.loadDrawable(view, (Drawable) source);
        } else if (source instanceof Integer) {
            AlbumArtHelper.loadResource(view, (Integer) source);
        } else {
            // The error picture is chosen by whether the current skin is dark.
            AlbumArtHelper.loadImagePath(view, source.toString(), ThemeManager.defaultPicRes(ThemeManager.getInstance().getCurrentSkin().isDark()));
        }
    }
}
