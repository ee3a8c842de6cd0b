package com.prisario.music.activity;

import com.google.android.material.tabs.TabLayout;

/** After layout, scrolls the tab strip so that the restored page's tab is in view and marked. */
class LocalTabLayoutRunnable implements Runnable {
    private final ActivityLocal activity;
    private final TabLayout tabLayout;

    LocalTabLayoutRunnable(ActivityLocal activity, TabLayout tabLayout) {
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    @Override
    public void run() {
        tabLayout.setScrollPosition(activity.viewPager.getCurrentItem(), 0f, true);
    }
}
