/*
 * Home screen holding a toolbar and a TabLayout bound to a ViewPager2 whose pages come from the
 * user's tab list. The tabs list maps each pager position to a tab id, and position lookups, page
 * titles and page fragments all go through MainTabHelper with it. The selected tab id is saved to
 * MusicPreferences on pause and restored in a posted task after the pager is set up. Location,
 * theme and tab-selection callbacks are forwarded to the current child fragment, which is found by
 * the pager adapter's fragment tag.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.index.RecyclerLocationView;

import app.adapter.MusicPagerAdapter;
import base.BaseFragment;
import app.billing.UiHelper;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.PermissionHelper;
import app.dialog.builder.ThemeUtil;
import app.event.PageEffectEvent;
import app.event.SidebarRefreshEvent;
import skin.SkinAttributes;
import app.ui.MainTabHelper;
import util.ClickGuard;
import util.StatusBarUtil;
import util.ViewUtil;
import transform.PageEffectTransformer;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

/**
 * 首页 Fragment，管理 TabLayout + ViewPager2 的 Tab 页切换逻辑。
 */
public class MainFragment extends BaseFragment
        implements Toolbar.OnMenuItemClickListener, TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Tab list from MainTabHelper, used to convert between pager positions and stored tab ids.
     */
    private List tabs;
    private MenuItem appWallItem;
    /**
     * Last theme passed to onThemeChanged; it stays null until that first call and is handed to
     * the current page when a tab is selected inside ActivityThemeEdit.
     */
    private SkinAttributes theme;

    

    private void refreshOnVisible() {
        // Permissions are checked only in MainActivity and only while this fragment is both shown
        // and resumed, so onHiddenChanged and onResume can call this without checks of their own.
        if (activity instanceof MainActivity && !isHidden() && isResumed()) {
            PermissionHelper.checkPermissions(activity, false);
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof SidebarRefreshEvent && appWallItem != null) {
            // The app-wall item is shown only when UiHelper.enabled is set and the host is not
            // ActivityTheme.
            appWallItem.setVisible(UiHelper.enabled && !(activity instanceof ActivityTheme));
        }
        if (event instanceof PageEffectEvent && viewPager != null) {
            applyPageEffect();
        }
    }

    /** Gives the tab pager the page switch effect stored in the settings. */
    private void applyPageEffect() {
        viewPager.setPageTransformer(new PageEffectTransformer(MusicPreferences.getInstance().getPageEffectIndex()));
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        // Toolbar 配置
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setTitle(R.string.music_player);
        // The navigation icon opens the drawer only in MainActivity; in other hosts the click does
        // nothing.
        toolbar.setNavigationOnClickListener(v -> {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openDrawer();
            }
        });
        // ActivityTheme hosts get a different menu resource.
        if (activity instanceof ActivityTheme) {
            toolbar.inflateMenu(R.menu.menu_fragment_main_2);
        } else {
            toolbar.inflateMenu(R.menu.menu_fragment_main);
        }
        toolbar.setOnMenuItemClickListener(this);
        // May be null when the inflated menu has no such item, which onEvent checks before using
        // it.
        appWallItem = toolbar.getMenu().findItem(R.id.menu_appwall);

        ThemeUtil.setupToolbar(toolbar);

        // TabLayout 和 ViewPager
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.pager);
        tabs = MainTabHelper.loadTabList();
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabs(tabLayout, viewPager);
        applyPageEffect();
        tabLayout.addOnTabSelectedListener(this);
        // Restoring the saved tab is posted so it runs after the current setup finishes. The
        // stored tab id is converted to a position in the current tab list, the pager jumps there
        // without animation, and the tab indicator is moved to match.
        viewPager.post(() -> {
            int position = MusicPreferences.getInstance().getTabId();
            position = MainTabHelper.getPositionOfTab(tabs, position);
            viewPager.setCurrentItem(position, false);
            tabLayout.setScrollPosition(position, 0, true);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                // onTabSelected is called directly so its side effects also run for the restored
                // tab.
                onTabSelected(tab);
            }
        });

        // Runs the SidebarRefreshEvent branch once to set the initial visibility of the app-wall
        // item.
        onEvent(new SidebarRefreshEvent());
    }

    @Override
    protected void onUserVisibilityChanged(boolean isUserVisible) {
        super.onUserVisibilityChanged(isUserVisible);

        if (tabLayout != null) {
            // Once the tab layout has been laid out, the tab matching the pager's current page is
            // selected again.
            TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (tab != null) {
                ViewUtil.runAfterLayout(tabLayout, tab::select);
            }
        }
    }

    @Override
    public void onLocationChanged(LocationState state, RecyclerLocationView recyclerView) {
        super.onLocationChanged(state, recyclerView);
        if (viewPager != null) {
            // 延迟处理，确保子 Fragment 已准备好
            viewPager.post(() -> {
                // Any exception from the lookup or the cast is printed and dropped.
                try {
                    BaseFragment fragment = (BaseFragment) getCurrentChildFragment();
                    if (fragment != null) {
                        fragment.onLocationChanged(state, recyclerView);
                        // Music set pages also reattach their location view after receiving the
                        // new state.
                        if (fragment instanceof MusicSetFragment2) {
                            ((MusicSetFragment2) fragment).attachLocationView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public Fragment getCurrentChildFragment() {
        try {
            // The child is looked up by the tag the adapter builds from the pager id and current
            // position, so a page not yet created yields null, and any exception also yields null.
            return getChildFragmentManager().findFragmentByTag(
                pagerAdapter.makeFragmentTag(viewPager.getId(), viewPager.getCurrentItem())
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshOnVisible();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Search opens only when ClickGuard allows the click; returning false leaves the item
        // reported as unhandled.
        if (item.getItemId() == R.id.main_search && ClickGuard.isClickAllowed()) {
            ActivitySearch.start(activity);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the tab id rather than the position, converted through the tabs list.
        int position = viewPager.getCurrentItem();
        if (tabs != null) {
            MusicPreferences.getInstance().setTabId(MainTabHelper.getTabId(tabs, position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnVisible();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The host activity is notified on every selection, including the one replayed during
        // restore in onViewCreated.
        activity.onTabSwitched();

        int position = tab.getPosition();
        // position now holds a tab id rather than a pager index, and tab id 4 is reported to
        // MainActivity.
        position = MainTabHelper.getTabId(tabs, position);
        if (activity instanceof MainActivity && position == 4) {
            ((MainActivity) activity).onTabFourSelected();
        }

        // In the theme editor the newly shown page receives the last stored theme straight away;
        // that theme is null if onThemeChanged has not run yet.
        if (activity instanceof ActivityThemeEdit) {
            BaseFragment currentFragment = (BaseFragment) getCurrentChildFragment();
            if (currentFragment != null) {
                currentFragment.onThemeChanged(theme);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);
        this.theme = theme;
    }

    private final class MainPagerAdapter extends MusicPagerAdapter {

        public MainPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public String getPageTitle(int position) {
            // Positions are mapped to tab ids, so titles and fragments follow the order of the
            // tabs list.
            int tabId = MainTabHelper.getTabId(tabs, position);
            return MainTabHelper.getTabTitle(activity, tabId, true);
        }

        @Override
        public Fragment createFragment(int position) {
            int tabId = MainTabHelper.getTabId(tabs, position);
            return MainTabHelper.getTabFragment(activity, tabId);
        }

        @Override
        public int getItemCount() {
            // The page count comes from the enabled tabs in the list.
            return MainTabHelper.countEnabledTabs(tabs);
        }
    }
}
