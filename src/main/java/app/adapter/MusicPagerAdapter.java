/*
 * Base for ViewPager2 fragment pagers whose subclasses supply page titles, which it shows on a
 * linked TabLayout.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.MusicTabLayoutMediator;
import com.google.android.material.tabs.TabLayout;

/**
 * 切换
 */
public abstract class MusicPagerAdapter extends FragmentStateAdapter {

    public MusicPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Ignores containerId; with the default getItemId, which returns the position, page 2 gets
     * "f2".
     */
    public String makeFragmentTag(int containerId, int itemId) {
        return "f" + getItemId(itemId);
    }

    abstract public String getPageTitle(int itemId);

    /**
     * 关联TabLayout与ViewPager2
     */
    public void attachTabs(TabLayout tabLayout, ViewPager2 pager2) {
        new MusicTabLayoutMediator(tabLayout, pager2, (tab, position) -> {
            tab.setText(getPageTitle(position));
        }).attach();
    }
}
