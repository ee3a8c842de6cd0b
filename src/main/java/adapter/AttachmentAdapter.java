package adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ItemListAdapter;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The feedback's attachments as thumbnails, followed by an "add" tile (addItemUri). A click on a
 * thumbnail or on the tile goes to the item click listener.
 */
public class AttachmentAdapter extends ItemListAdapter {
    /** Stands for the "add" tile in the list. */
    public static final Uri addItemUri = Uri.parse("feedback://add");

    public AttachmentAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /** Shows attachments (null: none) and the "add" tile after them. */
    @Override
    public void setItems(List attachments) {
        List<Uri> list = attachments == null ? new ArrayList<>() : new ArrayList<Uri>(attachments);
        list.add(addItemUri);
        super.setItems(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(this, inflater.inflate(R.layout.item_feedback_attachment, parent, false));
    }

    static class Holder extends ItemListAdapter.ItemHolder {
        private final ImageView image;

        Holder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            image = itemView.findViewById(R.id.attachment_image);
        }

        @Override
        public void bindData(Object data) {
            if (addItemUri.equals(data)) {
                image.setImageResource(R.drawable.vector_menu_add);
            } else {
                image.setImageURI((Uri) data);
            }
        }

        @Override
        public void refreshView() {
        }
    }
}
