/*
 * Shows a fixed palette of colours as rounded swatches and marks the selected one with a stroked
 * ring. Selection is held as a colour value, not a position, and changing it redraws only the ring
 * through the "updateState" payload. Clicks pass the swatch colour and its position to the
 * ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import listener.ItemClickListener;
import util.DensityUtils;
import util.DrawableUtils;

public class LyricColorAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final int[] colors;
    /**
     * Compared by value with each swatch colour, so duplicate colours in the array are all marked;
     * before setSelectedColor runs it is 0.
     */
    private int selectedColor;
    private ItemClickListener colorListener;

    public LyricColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Redraws only each row's background, keeping the swatch drawables.
     */
    public void setSelectedColor(int currentColor) {
        this.selectedColor = currentColor;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setColorListener(ItemClickListener<Integer> colorClickListener) {
        this.colorListener = colorClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.contains("updateState")) {
            ((LyricColorViewHolder) holder).updateBackground();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false);
        return new LyricColorViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LyricColorViewHolder) holder).bindColor(colors[position]);
    }

    private class LyricColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView colorView;
        /**
         * Colour of the bound swatch, read by updateBackground and onClick.
         */
        private int color;

        public LyricColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bindColor(int color) {
            this.color = color;
            // Uses a 4 dp corner radius, the same radius the selection ring is built with.
            Drawable drawable = DrawableUtils.createRoundedDrawable(DensityUtils.dpToPx(context, 4.0f), color);
            colorView.setImageDrawable(drawable);
            updateBackground();
        }

        void updateBackground() {
            if (selectedColor == color) {
                // Selected swatches get a background from createStrokeDrawable built with the 4 dp
                // radius, 2 dp, the swatch colour and 0x33FFFFFF; every other swatch gets a
                // transparent background.
                Drawable drawable = DrawableUtils.createStrokeDrawable(DensityUtils.dpToPx(context, 4.0f), DensityUtils.dpToPx(context, 2.0f), color, 0x33FFFFFF);
                colorView.setBackground(drawable);
            } else {
                colorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            if (colorListener != null) {
                colorListener.onItemClick(color, v, getAdapterPosition());
            }
        }
    }
}
