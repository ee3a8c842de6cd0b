/*
 * Shows WidgetItem entries through ItemListAdapter's holders, each as its style's preview drawable
 * and its name string resource. bindData casts its data, so every item set on the adapter must be
 * a WidgetItem.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import free.mediaplayer.mp3.audio.music.R;
import widget.WidgetItem;

/** The widget sizes the app offers, each with its preview; a tap adds that widget. */
public class WidgetAdapter extends ItemListAdapter {

    public WidgetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetHolder(this, inflater.inflate(R.layout.activity_widget_item, parent, false));
    }

    static class WidgetHolder extends ItemListAdapter.ItemHolder {
        private final ImageView imageView;
        private final TextView titleView;

        WidgetHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            imageView = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.item_title);
        }

        /**
         * Binding sets everything a row shows, so there is nothing to refresh afterwards.
         */
        @Override
        public void refreshView() {
        }

        /**
         * The data is the entry this row's position holds in the list given to ItemListAdapter.
         */
        @Override
        public void bindData(Object data) {
            WidgetItem item = (WidgetItem) data;
            imageView.setImageResource(item.getStyle().getPreview());
            titleView.setText(item.getNameRes());
        }
    }
}
