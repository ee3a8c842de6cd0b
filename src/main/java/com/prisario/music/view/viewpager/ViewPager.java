package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import image.ImageLoader;

/**
 * The plain (not looping) version of LoopViewPager, for BasePagerAdapter pages. With a cache
 * set, it keeps the neighbour pages alive and cancels the image loads of pages it lets go.
 */
public class ViewPager extends LoopViewPager {
    private ImageLoader imageLoader;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isLoop() {
        return false;
    }

    public void setCache(boolean keepNeighbours, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        setOffscreenPageLimit(keepNeighbours ? 2 : 1);
    }

    @Override
    protected void onPageRecycled(RecyclePagerAdapter.Holder holder) {
        if (imageLoader != null) {
            imageLoader.cancel(holder.itemView);
        }
    }
}
