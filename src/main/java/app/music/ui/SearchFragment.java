/*
 * Search screen with a search field in the toolbar, a YouTube search row and six paged result
 * tabs. Each text change updates the YouTube row and is pushed, trimmed and lowercased, to every
 * child page found as a SearchableFragment. Pages are looked up in the child fragment manager by
 * the tags the pager adapter generates. Tab titles and page fragments are two lists paired by
 * index, and the keyboard is raised shortly after the view is built.
 */
package app.music.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityYoutubeMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;

import app.adapter.MusicPagerAdapter;
import app.dialog.builder.MusicPreferences;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import skin.SkinAttributes;

import base.BaseFragment;
import base.SearchableFragment;

import util.DrawableUtils;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import com.lb.library.ListUtil;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, TabLayout.OnTabSelectedListener {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private SearchView searchView;
    private SearchPagerAdapter pagerAdapter;

    private View youtubeItemView;
    private TextView youtubeItemDes;
    /**
     * Read once in onViewCreated; when false, the YouTube row stays hidden whatever the query is.
     */
    private boolean showYoutubeSearch;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtil.hideKeyboard(searchView.getEditText(), context);
        return false;
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboard(searchView.getEditText(), context);
        super.onBackPressed();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Pan mode keeps the layout from resizing while the keyboard is shown.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        showYoutubeSearch = MusicPreferences.getInstance().getBoolean("show_youtube_search", true);
        youtubeItemView = view.findViewById(R.id.item_youtube);
        youtubeItemDes = youtubeItemView.findViewById(R.id.item_des);
        // searchView is assigned a few lines later; the lambda reads it only at click time, when
        // it is already set.
        youtubeItemView.setOnClickListener(v -> ActivityYoutubeMusic.launch(context, EditTextStyle.getText(searchView.getEditText(), false)));

        searchView = new SearchView(context);
        searchView.setOnQueryTextListener(this);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, layoutParams);
        // Focus and the keyboard are requested 100 ms after posting, once the search view added
        // above belongs to the toolbar.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText, context);
            }
        }, 100L);

        // set ids: -5 albums, -4 artists, -6 folders, 100 playlists
        List<Fragment> fragments = new ArrayList<>();
        // Fragment order must match the tab titles below index for index, because getPageTitle and
        // createFragment read the same position from the two lists.
        fragments.add(MultiTabFragmentHolder.songs());
        fragments.add(SongListFragment.newInstance());
        fragments.add(MusicSetListFragment.newInstance(MusicSet.ALBUM));
        fragments.add(MusicSetListFragment.newInstance(MusicSet.ARTIST));
        fragments.add(MusicSetListFragment.newInstance(MusicSet.FOLDER));
        fragments.add(MusicSetListFragment.newInstance(100));
        List<String> tabs = new ArrayList<>();
        tabs.add(getResources().getString(R.string.themes_classify_all));
        tabs.add(getResources().getString(R.string.songs));
        tabs.add(getResources().getString(R.string.albums));
        tabs.add(getResources().getString(R.string.artists));
        tabs.add(getResources().getString(R.string.folders));
        tabs.add(getResources().getString(R.string.playlists));

        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        viewPager = view.findViewById(R.id.view_pager);
        // A limit equal to the page count (6) keeps every page alive, since no page is more than 5
        // away, so getChildFragments can reach all of them.
        viewPager.setOffscreenPageLimit(tabs.size());
        pagerAdapter = new SearchPagerAdapter(this, fragments, tabs);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabs(tabLayout, viewPager);
    }

    @Override
    protected void onUserVisibilityChanged(boolean visible) {
        super.onUserVisibilityChanged(visible);
        if (viewPager != null) {
            // The pager's first child is its internal RecyclerView, which is scrolled to the
            // current page; the matching tab is then selected after the tab layout's next layout
            // pass.
            View current = viewPager.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = current == null ? null : ((RecyclerView) current).getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(viewPager.getCurrentItem(), 0);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (tab != null) {
                ViewUtil.runOnLayout(tabLayout, () -> tab.select());
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        final ViewGroup content = (ViewGroup) context.findViewById(android.R.id.content);
        // Focus is cleared on the activity's content view 50 ms later.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50L);
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(searchView.getEditText(), context);
    }

    /**
     * Probes each page position by tag and skips pages not yet created. Any exception yields null,
     * which onQueryTextChange checks for.
     */
    public List getChildFragments() {
        try {
            List<SearchableFragment> fragments = new ArrayList<>();
            for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
                SearchableFragment fragment = (SearchableFragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.makeFragmentTag(viewPager.getId(), i));
                if (fragment != null) {
                    fragments.add(fragment);
                }
            }
            return fragments;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when the view isn't built yet and when the field is empty.
     */
    public String getSearchText() {
        if (searchView != null) {
            if (!TextUtils.isEmpty(searchView.getEditText().getText())) {
                return searchView.getEditText().getText().toString();
            }
        }
        return null;
    }

    /**
     * Positions outside the current tab range are ignored.
     */
    public void selectTab(int position) {
        if (position >= 0 && position < tabLayout.getTabCount()) {
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Tagged views handled here return true, and other tags go to the base class. The YouTube
        // row gets a rounded selector built from the theme's darkness and its primary color.
        if ("youtubeItemView".equals(tag)) {
            view.setBackground(DrawableUtils.createSelector(skinAttributes.isDarkTheme() ? 0x0d000000 : 0x0dffffff, skinAttributes.getPrimaryColor(), 1000.0f));
            return true;
        }
        if ("itemTextMenuColor".equals(tag)) {
            if (view instanceof ImageView) {
                if (view.getId() == R.id.music_item_menu) {
                    // The menu icon takes a fixed tint in the dark theme and the text color
                    // otherwise; other tagged icons always take the text color.
                    int resultColor = skinAttributes.isDarkTheme() ? 0x80000000 : skinAttributes.getTextColor();
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(resultColor));
                } else {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinAttributes.getTextColor()));
                }
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // youtubeItemDes is set in onViewCreated, so text changes before then are ignored.
        if (youtubeItemDes != null) {
            youtubeItemDes.setText(newText);
            ViewUtil.setGone(youtubeItemView, !showYoutubeSearch || newText.isEmpty());
            List<SearchableFragment> list = getChildFragments();
            if (list != null) {
                for (SearchableFragment fragment : list) {
                    if (fragment != null) {
                        // Children get the normalized query, for example "  Rock " becomes "rock",
                        // while the YouTube row shows the raw text.
                        fragment.onSearch(newText.trim().toLowerCase());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Serves the prebuilt fragments and titles by position; the page count is the size of the
     * fragment list.
     */
    private final class SearchPagerAdapter extends MusicPagerAdapter {
        private List fragments;
        private List titles;

        public SearchPagerAdapter(Fragment parent, List fragments, List titles) {
            super(parent);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public String getPageTitle(int position) {
            return (String) titles.get(position);
        }

        @Override
        public Fragment createFragment(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(fragments);
        }
    }
}
