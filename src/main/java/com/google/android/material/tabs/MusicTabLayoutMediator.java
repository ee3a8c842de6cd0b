package com.google.android.material.tabs;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Links the library's TabLayout to its ViewPager2 like TabLayoutMediator, but a tapped tab jumps
 * straight to its page instead of smooth-scrolling past (and creating) every page in between.
 */
public final class MusicTabLayoutMediator {
    private final TabLayoutMediator mediator;

    public MusicTabLayoutMediator(TabLayout tabLayout, ViewPager2 viewPager,
                                  TabLayoutMediator.TabConfigurationStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager, true, false, strategy);
    }

    public void attach() {
        mediator.attach();
    }
}
