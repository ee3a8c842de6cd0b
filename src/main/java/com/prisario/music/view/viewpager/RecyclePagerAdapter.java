package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter of view holders: pages that leave the pager are kept and reused, and on
 * notifyDataSetChanged the pages shown are rebound in place (when shouldRebind says so) instead of
 * being rebuilt. Positions are item positions; LoopViewPager maps its endless pages onto them.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {

    /**
     * One page: its view and the item position it shows.
     */
    public static class Holder {
        public final View itemView;
        int position;
        int pagePosition;

        public Holder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<Holder> holders = new ArrayList<>();
    private final List<Holder> recycled = new ArrayList<>();

    public abstract Holder onCreateHolder(int viewType);

    public abstract void onBindHolder(Holder holder);

    /** Whether a shown page must be bound again after a data change. */
    public boolean shouldRebind(Holder holder) {
        return true;
    }

    /** The pages now in the pager. */
    public List<? extends Holder> getHolders() {
        return holders;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return instantiatePage(container, position, position);
    }

    Holder instantiatePage(ViewGroup container, int pagePosition, int position) {
        Holder holder = recycled.isEmpty() ? onCreateHolder(0) : recycled.remove(recycled.size() - 1);
        holder.pagePosition = pagePosition;
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Holder) object).itemView == view;
    }

    /** Rebinds the page for its (possibly new) position, or drops it when out of range. */
    int rebind(Holder holder, int position) {
        if (position < 0 || position >= getCount()) {
            return POSITION_NONE;
        }
        boolean moved = holder.position != position;
        holder.position = position;
        if (moved || shouldRebind(holder)) {
            onBindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Holder holder = (Holder) object;
        return rebind(holder, holder.pagePosition);
    }
}
