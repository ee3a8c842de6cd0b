package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that goes round: with more than one item, swiping past the last page shows the
 * first again. Listeners hear item positions, and whether a page was chosen by the user's swipe.
 * While disabled it ignores touches.
 */
public class LoopViewPager extends ViewPager {
    /** Endless pages are this many rounds of the items; the pager starts in the middle one. */
    private static final int ROUNDS = 400;

    /**
     * Told of scrolling and of the item now selected (fromUser for a swipe).
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    public interface PageChangeListener extends OnPageChangeListener {
    }

    private RecyclePagerAdapter adapter;
    private boolean userScroll;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(RecyclePagerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        setCurrentPage(0, false);
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int toItem(int page) {
        int count = itemCount();
        return count == 0 ? 0 : page % count;
    }

    /** Whether the pages go round; a plain pager (ViewPager) says no. */
    protected boolean isLoop() {
        return true;
    }

    /** A page left the pager; its holder will be reused. */
    protected void onPageRecycled(RecyclePagerAdapter.Holder holder) {
    }

    /** The item position of the page shown. */
    public int getCurrentPage() {
        return toItem(getCurrentItem());
    }

    /** Shows item position, taking the nearest page that holds it. */
    public void setCurrentPage(int position, boolean smoothScroll) {
        int count = itemCount();
        if (count <= 1 || !isLoop()) {
            setCurrentItem(Math.max(0, position), smoothScroll);
            return;
        }
        int current = getCurrentItem();
        if (current < count || current >= count * (ROUNDS - 1)) {
            current = count * (ROUNDS / 2);
        }
        setCurrentItem(current - toItem(current) + position, smoothScroll);
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toItem(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toItem(position), userScroll);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScroll = true;
                }
                listener.onPageScrollStateChanged(state);
                if (state == SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    /** Shows the items round and round through the wrapped adapter. */
    private class LoopAdapter extends PagerAdapter {
        private final RecyclePagerAdapter items;

        LoopAdapter(RecyclePagerAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = items.getCount();
            return count > 1 && isLoop() ? count * ROUNDS : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return items.instantiatePage(container, position, toItem(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            items.destroyItem(container, position, object);
            onPageRecycled((RecyclePagerAdapter.Holder) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return items.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            RecyclePagerAdapter.Holder holder = (RecyclePagerAdapter.Holder) object;
            if (holder.pagePosition >= getCount()) {
                return POSITION_NONE;
            }
            return items.rebind(holder, toItem(holder.pagePosition));
        }
    }
}
