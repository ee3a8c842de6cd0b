/*
 * Shows widget theme previews on top of ItemListAdapter, with a check mark on the theme equal to
 * the adapter's extra. A preview is either a drawable from DialogDrawables or an image loaded with
 * Glide, both with 6dp corners. The check mark is tinted to contrast with the theme.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;

import res.DialogDrawables;

import free.mediaplayer.mp3.audio.music.R;

import com.bumptech.glide.request.RequestOptions;
import image.ImageUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import util.DensityUtils;
import util.StringUtil;
import util.ViewUtil;
import widget.WidgetTheme;

public class WidgetThemeAdapter extends  ItemListAdapter {
    public WidgetThemeAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public WidgetThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetThemeViewHolder(this, inflater.inflate(R.layout.activity_widget_config_theme_item, parent, false));
    }

    public static class WidgetThemeViewHolder extends ItemListAdapter.ItemHolder {
        private final ImageView imageView;
        private final ImageView selectView;

        public WidgetThemeViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            imageView = itemView.findViewById(R.id.item_image);
            selectView = itemView.findViewById(R.id.item_select);
        }

        @Override
        public void refreshView() {
            boolean checked = StringUtil.isEqual(boundData, getAdapter().getExtra());
            ViewUtil.setHidden(selectView, !checked);
        }

        @Override
        public void bindData(Object data) {
            bindTheme((WidgetTheme) data);
        }

        public void bindTheme(final WidgetTheme item) {
            Context context = imageView.getContext();
            if (ImageUtil.isDestroyed(context)) {
                return;
            }
            int pd = DensityUtils.dp2px(itemView.getContext(), 6);
            // Type 0 previews are local drawables resolved by DialogDrawables; any other type is
            // handed to Glide as a load source.
            if (item.getType() == 0) {
                Drawable drawable = DialogDrawables.getDrawable(itemView.getContext(), item.getPreview());
                if (drawable instanceof GradientDrawable) {
                    // mutate gives this view its own drawable state, so setting the corner radius
                    // does not change other users of the same resource. Drawables that are not
                    // GradientDrawables are shown without rounding.
                    drawable = (GradientDrawable) drawable.mutate();
                    ((GradientDrawable) drawable).setCornerRadius(pd);
                }
                ImageUtil.setDrawable(imageView, drawable);
            } else {
                Glide.with(context).load(item.getPreview()).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(pd))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            }
            // A black mark on light themes and a white mark on others keeps it visible over the
            // preview.
            ImageViewCompat.setImageTintList(selectView, ColorStateList.valueOf(item.isLight() ? Color.BLACK : Color.WHITE));
        }

        @Override
        public void onClick(View v) {
            // Tapping the theme that is already selected is ignored, the same as in the style
            // list.
            if (!StringUtil.isEqual(boundData, getAdapter().getExtra())) {
                super.onClick(v);
            }
        }
    }

}
