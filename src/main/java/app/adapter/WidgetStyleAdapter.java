/*
 * Shows widget style previews, sizes each preview to its widget's shape and marks the selected
 * one. It relies on ItemListAdapter for the item list, for the extra object that holds the current
 * selection, and for ItemHolder's click handling. Each holder compares its bound data with the
 * adapter's extra to show the check mark, and taps on the style that is already selected are
 * ignored.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import free.mediaplayer.mp3.audio.music.R;

import com.bumptech.glide.request.RequestOptions;
import image.ImageUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import util.ActivityLauncher;
import util.DensityUtils;
import util.StringUtil;
import util.ViewUtil;
import widget.WidgetStyle;

public class WidgetStyleAdapter extends ItemListAdapter {

    public WidgetStyleAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public int indexOfSelected() {
        // Returns the position of the selected style in items, or -1 when either the list or the
        // selection is unset.
        if (items != null && extra != null) {
            return items.indexOf(extra);
        }
        return -1;
    }

    @Override
    public WidgetStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetStyleViewHolder(this, inflater.inflate(R.layout.activity_widget_config_style_item, parent, false));
    }

    public static class WidgetStyleViewHolder extends ItemListAdapter.ItemHolder {
        private final ImageView imageView;
        private final View selectView;
        private final View contentView;

        public WidgetStyleViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            imageView = itemView.findViewById(R.id.item_image);
            selectView = itemView.findViewById(R.id.item_select);
            contentView = itemView.findViewById(R.id.item_content);
        }

        @Override
        public void refreshView() {
            // The check mark shows only on the holder whose data equals the adapter's extra.
            boolean checked = StringUtil.isEqual(boundData, getAdapter().getExtra());
            ViewUtil.setHidden(selectView, !checked);
        }

        @Override
        public void bindData(Object data) {
            bindStyle((WidgetStyle) data);
        }

        public void bindStyle(final WidgetStyle item) {
            Context context = itemView.getContext();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            String type = item.getSizeType();
            // Preview size follows the aspect ratio of the widget size
            if ("2*1".contains(type)) {
                layoutParams.height = ActivityLauncher.getDimension(context, R.dimen.widget_config_style_h_2x1);
                layoutParams.width = 2 * layoutParams.height;
            } else if ("3*2".contains(type)) {
                layoutParams.height = ActivityLauncher.getDimension(context, R.dimen.widget_config_style_h_3x2);
                layoutParams.width = (int) (layoutParams.height * 1.38f);
            } else if ("4*1".contains(type)) {
                layoutParams.height = ActivityLauncher.getDimension(context, R.dimen.widget_config_style_h_4x1);
                layoutParams.width = (int) (layoutParams.height * 4.286f);
            } else if ("4*2".contains(type)) {
                layoutParams.height = ActivityLauncher.getDimension(context, R.dimen.widget_config_style_h_4x2);
                layoutParams.width = (int) (layoutParams.height * 2.26f);
            } else if ("4*3".contains(type)) {
                layoutParams.height = ActivityLauncher.getDimension(context, R.dimen.widget_config_style_h_4x3);
                layoutParams.width = (int) (layoutParams.height * 1.38f);
            } else {
                layoutParams.height = ActivityLauncher.getDimension(context, R.dimen.widget_config_style_h_4x4);
                layoutParams.width = (int) (layoutParams.height * 1.00f);
            }
            // Only the 4*1 style gets a 16dp margin on every side; other styles are set to 0, so a
            // recycled holder does not keep an earlier margin.
            int margin = "4*1".equals(type) ? DensityUtils.dp2px(context, 16) : 0;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            contentView.setLayoutParams(layoutParams);
            // The layout size is applied first so the row keeps its shape. Glide.with fails on a
            // destroyed activity, so loading stops here in that case.
            if (ImageUtil.isDestroyed(context)) {
                return;
            }
            int pd = DensityUtils.dp2px(itemView.getContext(), 6);
            // override decodes the preview at the computed box size, and the corners are rounded
            // with a 6dp radius.
            Glide.with(context).load(item.getPreview()).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(pd))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(layoutParams.width, layoutParams.height).into(imageView);
        }

        @Override
        public void onClick(View v) {
            // Tapping the style that is already selected does nothing; only a different style
            // reaches ItemHolder's click handling.
            if (!StringUtil.isEqual(boundData, getAdapter().getExtra())) {
                super.onClick(v);
            }
        }
    }
}
