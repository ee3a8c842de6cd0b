package com.prisario.music.view.viewpager;

import android.view.View;

import java.util.List;

/**
 * RecyclePagerAdapter under the names the effect pager uses: getItemCount, createViewHolder,
 * bindViewHolder, isItemChanged (rebind a shown page after a data change) and getItems (the pages
 * shown).
 */
public abstract class ItemAdapter extends RecyclePagerAdapter {

    public static class ItemHolder extends Holder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getItemCount();

    public abstract ItemHolder createViewHolder(int viewType);

    public abstract void bindViewHolder(ItemHolder holder);

    public boolean isItemChanged(ItemHolder holder) {
        return true;
    }

    public List<? extends Holder> getItems() {
        return getHolders();
    }

    @Override
    public final int getCount() {
        return getItemCount();
    }

    @Override
    public Holder onCreateHolder(int viewType) {
        return createViewHolder(viewType);
    }

    @Override
    public void onBindHolder(Holder holder) {
        bindViewHolder((ItemHolder) holder);
    }

    @Override
    public boolean shouldRebind(Holder holder) {
        return isItemChanged((ItemHolder) holder);
    }
}
