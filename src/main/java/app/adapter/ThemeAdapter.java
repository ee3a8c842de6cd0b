/*
 * Shows a grid of picture themes for a ThemeGroup, led by an add tile when group.isAll() is true.
 * The add tile is a null entry in the item list, which getItemViewType maps to view type 0. The
 * theme passed to addTheme is stored as the adapter's extra and decides which tile shows its check
 * mark.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import app.dialog.SkinMenuDialog;
import app.theme.PictureColorTheme;
import app.theme.ThemeManager;
import theme.ThemeGroup;
import skin.ColorTheme;
import util.CornerUtils;
import app.artwork.AlbumArtHelper;
import util.ActivityLauncher;
import util.StringUtil;
import util.ViewUtil;

public class ThemeAdapter extends ItemListAdapter {
    /**
     * Set from group.isAll() on each setData.
     */
    private boolean showAddItem;

    public ThemeAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setData(ThemeGroup group) {
        showAddItem = group.isAll();
        List<PictureColorTheme> items = group.getPictures();
        // Inserts the null add-tile entry at the front of the list getPictures returned; an empty
        // list gets no tile, and a list already starting with null is left alone, so repeated
        // calls add only one.
        if (showAddItem && !items.isEmpty() && items.get(0) != null) {
            items.add(0, null);
        }
        setItems(items);
    }

    @Override
    public ItemListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0
                ? new ThemeAddViewHolder(this, inflater.inflate(R.layout.activity_theme_item_add, parent, false))
                : new ThemeItemViewHolder(this, inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the add tile, type 0; all others are theme tiles, type 1.
        return getItem(position) == null ? 0 : 1;
    }

    public void addTheme(PictureColorTheme colorTheme) {
        super.setExtra(colorTheme);
    }

    public static class ThemeItemViewHolder extends ItemListAdapter.ItemHolder implements View.OnLongClickListener {

        private final ImageView themeImage;
        private final ImageView checkImage;
        private final BaseActivity activity;

        public ThemeItemViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            themeImage = itemView.findViewById(R.id.theme_image);
            checkImage = itemView.findViewById(R.id.theme_check);
            themeImage.setOnLongClickListener(this);
            themeImage.setOnClickListener(this);
            // The row's context must be a BaseActivity, since the long-press dialog needs its
            // fragment manager.
            activity = (BaseActivity) itemView.getContext();
            CornerUtils.setCornerRadius(itemView, ActivityLauncher.getDimenPixels(itemView.getContext(), R.dimen.item_image_corner_radius));
        }

        public void bindTheme(PictureColorTheme theme) {
            // The image source at index 0 may be a Drawable, a resource id or, failing both, a
            // path string loaded with a night-mode-dependent default picture.
            Object source = theme.getImageSource(0);
            if (source instanceof Drawable) {
                AlbumArtHelper.loadDrawable(themeImage, (Drawable) source);
            } else if (source instanceof Integer) {
                AlbumArtHelper.loadResource(themeImage, (Integer) source);
            } else {
                AlbumArtHelper.loadImagePath(themeImage, source.toString(), ThemeManager.defaultPicRes(ThemeManager.getInstance().getSkinAttributes().isNightMode()));
            }
        }

        @Override
        public void refreshView() {
            ColorTheme extra = (PictureColorTheme) getAdapter().getExtra();
            boolean currentSelected = extra != null && extra.isCurrent();
            // The check shows only when the stored theme is current and equals this row's theme.
            ViewUtil.setGone(checkImage, !currentSelected || !StringUtil.isEqual(boundData, extra));
        }

        @Override
        public void bindData(Object o) {
            bindTheme((PictureColorTheme) o);
        }

        @Override
        public boolean onLongClick(View v) {
            // Only themes with source type 1 open the SkinMenuDialog and consume the press; others
            // return false.
            if (((PictureColorTheme) boundData).getSourceType() == 1) {
                SkinMenuDialog.newInstance((PictureColorTheme) boundData).show(activity.getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

    public static class ThemeAddViewHolder extends ItemListAdapter.ItemHolder {

        public ThemeAddViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            CornerUtils.setCornerRadius(itemView, ActivityLauncher.getDimenPixels(itemView.getContext(), R.dimen.item_image_corner_radius));
        }

        /**
         * Receives the null add-tile entry; the tile has nothing to bind.
         */
        public void bindAddItem(PictureColorTheme theme) {
        }

        @Override
        public void refreshView() {

        }

        @Override
        public void bindData(Object o) {
            bindAddItem((PictureColorTheme) o);
        }
    }
}
