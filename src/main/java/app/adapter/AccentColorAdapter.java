/*
 * Backs a RecyclerView of preset accent colors followed by one custom entry at the end, with both
 * kinds inflated from the same item layout. selectedIndex is shared by the adapter and its
 * holders: a preset row shows its mark when its position equals it, and the custom row shows its
 * mark when it is -1. A preset click stores its position, rebinds every row and reports the color.
 * A custom click only calls onCustomClick and leaves the selection as it is. setSelectedColor lets
 * the caller move the mark from outside.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import util.ViewUtil;

public class AccentColorAdapter extends RecyclerView.Adapter {
  private final LayoutInflater inflater;
  private final int[] colors;
  /**
   * Index into colors of the marked preset, or -1 when no preset is marked, which puts the mark on
   * the custom entry.
   */
  private int selectedIndex = -1;
  private OnAccentColorListener listener;

  public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
    this.inflater = inflater;
    this.colors = colors;
  }

  public void setOnColorSelectedListener(OnAccentColorListener onAccentColorListener) {
    this.listener = onAccentColorListener;
  }

  public void setSelectedColor(int color) {
      // The position of color in colors becomes the selection. If the result is -1, the custom entry
      // is shown as selected.
      selectedIndex = com.lb.library.ArrayUtil.indexOf(colors, color);
      notifyDataSetChanged();
  }

  public int getItemCount() {
    // One slot past the presets holds the custom entry, so five colors give a count of six, with
    // position 5 as the custom row.
    return colors.length + 1;
  }

  public int getItemViewType(int position) {
    // The last position gets view type 2. The rest keep the default type from super, which
    // onCreateViewHolder and onBindViewHolder turn into a ColorViewHolder.
    if (position == getItemCount() - 1) {
      return 2;
    }
    return super.getItemViewType(position);
  }

  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int itemViewType = holder.getItemViewType();
    if (itemViewType == 2) {
        ((CustomColorViewHolder) holder).setSelectVisible(selectedIndex == -1);
    } else {
      ((ColorViewHolder) holder).bind(colors[position], selectedIndex == position);
    }
  }

  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 2) {
      return new CustomColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, viewGroup, false));
    }
    return new ColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, viewGroup, false));
  }

  public interface OnAccentColorListener {
    void onColorSelected(int color);
    void onCustomClick();
  }

  private final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private int colorValue;
    private final ImageView imageView;
    private final ImageView selectView;

    public ColorViewHolder(View view) {
      super(view);
      imageView = (ImageView) view.findViewById(R.id.accent_color_image);
      selectView = (ImageView) view.findViewById(R.id.accent_color_select);
      imageView.setOnClickListener(this);
      // The mark's background is a fixed-color oval, built once per holder since it does not
      // depend on the bound color.
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);
      gradientDrawable.setColor(218103808);
      ViewUtil.setBackground(selectView, gradientDrawable);
    }

    public void bind(int color, boolean selected) {
      colorValue = color;
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);
      gradientDrawable.setColor(colorValue);
      imageView.setImageDrawable(gradientDrawable);
      ViewUtil.setInvisible(selectView, !selected);
    }

    public void onClick(View view) {
      // The position is read at click time, and notifyDataSetChanged rebinds all rows, which
      // clears the mark on the row chosen before.
      selectedIndex = getAdapterPosition();
      notifyDataSetChanged();
      if (listener != null) {
        listener.onColorSelected(colorValue);
      }
    }
  }

  private final class CustomColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView imageView;
    private final ImageView selectView;

    public CustomColorViewHolder(View view) {
      super(view);
      imageView = (ImageView) view.findViewById(R.id.accent_color_image);
      selectView = (ImageView) view.findViewById(R.id.accent_color_select);
      imageView.setOnClickListener(this);
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
      gradientDrawable.setShape(GradientDrawable.OVAL);
        // The array starts and ends with the same value, so the sweep closes around the circle
        // without a visible jump.
        gradientDrawable.setColors(new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369});
      imageView.setImageDrawable(gradientDrawable);
      imageView.setOnClickListener(this);
      GradientDrawable gradientDrawable2 = new GradientDrawable();
      gradientDrawable2.setShape(GradientDrawable.OVAL);
      gradientDrawable2.setColor(218103808);
      ViewUtil.setBackground(selectView, gradientDrawable2);
    }

    public void setSelectVisible(boolean visible) {
      ViewUtil.setInvisible(selectView, !visible);
    }

    public void onClick(View view) {
      // A custom click leaves selectedIndex untouched, so the mark moves only if the caller later
      // calls setSelectedColor.
      if (listener != null) {
        listener.onCustomClick();
      }
    }
  }
}
