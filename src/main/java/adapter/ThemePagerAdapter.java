/*
 * Builds one ViewPager page per ThemeGroup, each a three-column RecyclerView grid with its own
 * ThemeAdapter. The adapters of live pages are kept in pages, added when a page is instantiated
 * and removed when it is destroyed. updateTheme, setPreviewTheme and setSelectedTheme use that
 * list to pass the current theme, or changes to the group lists, to every page that exists.
 * getItemPosition answers POSITION_NONE, so setGroups makes the pager rebuild all pages.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ThemeAdapter;
import app.theme.PictureColorTheme;
import listener.ItemClickListener;
import theme.ThemeGroup;

/**
 * The theme gallery's tabs: one page per theme group, each a grid of its themes (ThemeAdapter)
 * with the current theme checked.
 */
public class ThemePagerAdapter extends PagerAdapter {
    private final Activity activity;
    /**
     * Adapters of the pages that exist right now. destroyItem finds its entry through the tag set
     * on each page's RecyclerView.
     */
    private final List<ThemeAdapter> pages = new ArrayList<>();
    private List<ThemeGroup> groups;
    /**
     * Kept so that pages instantiated later also receive the current theme.
     */
    private PictureColorTheme currentTheme;
    private ItemClickListener clickListener;

    public ThemePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<ThemeGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ThemeGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setThemeClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /** Marks theme as the current one on every page. */
    public void updateTheme(PictureColorTheme theme) {
        this.currentTheme = theme;
        for (ThemeAdapter page : pages) {
            page.addTheme(theme);
            page.notifyDataSetChanged();
        }
    }

    /** A new custom theme: shown first in the "All" group (after the add tile) and current. */
    public void setPreviewTheme(PictureColorTheme theme) {
        if (groups != null) {
            for (ThemeGroup group : groups) {
                List<PictureColorTheme> list = group.getPictures();
                // The contains check keeps a theme from being inserted twice when it is previewed
                // again.
                if (group.isAll() && !list.contains(theme)) {
                    // Insert index: an empty list gives 0, a list whose first entry is non-null
                    // gives 0, and a list whose first entry is null gives 1.
                    list.add(list.isEmpty() || list.get(0) != null ? 0 : 1, theme);
                }
            }
        }
        updateTheme(theme);
    }

    /** The theme is being deleted: it leaves every group. */
    public void setSelectedTheme(PictureColorTheme theme) {
        if (groups != null) {
            for (ThemeGroup group : groups) {
                // List.remove(Object) drops only the first equal entry and does nothing when the
                // theme is absent.
                group.getPictures().remove(theme);
            }
        }
        for (ThemeAdapter page : pages) {
            page.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getCount is 0 while groups is null, so the pager asks for titles only after setGroups
        // has been called with a list.
        return groups.get(position).getDisplayName(activity);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        ThemeAdapter adapter = new ThemeAdapter(activity.getLayoutInflater());
        adapter.setData(groups.get(position));
        adapter.addTheme(currentTheme);
        adapter.setItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        // The tag lets destroyItem, which receives only the view, remove the matching adapter from
        // pages.
        recyclerView.setTag(adapter);
        pages.add(adapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pages.remove(((View) object).getTag());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so a new group list is fully shown.
        return POSITION_NONE;
    }
}
