package com.prisario.music.view.viewpager;

import android.view.View;

/**
 * RecyclePagerAdapter under the names the player's album pager uses: createHolder, bindHolder and
 * isStale (rebind a shown page after a data change).
 */
public abstract class BasePagerAdapter extends RecyclePagerAdapter {

    public static class PagerHolder extends Holder {
        public final View view;

        public PagerHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public abstract PagerHolder createHolder(int position);

    public abstract void bindHolder(PagerHolder holder);

    public boolean isStale(PagerHolder holder) {
        return true;
    }

    @Override
    public Holder onCreateHolder(int viewType) {
        return createHolder(viewType);
    }

    @Override
    public void onBindHolder(Holder holder) {
        bindHolder((PagerHolder) holder);
    }

    @Override
    public boolean shouldRebind(Holder holder) {
        return isStale((PagerHolder) holder);
    }
}
