/*
 * Manages the main screen's six tabs: it maps tab ids to fragments and titles, converts between
 * positions among enabled tabs and tab ids, and stores the tab order in preferences. Tab lists are
 * raw lists of TabItem that loadTabList parses from a saved string, and saveTabList writes them
 * back in the same format. Ids 0 to 5 map to the same content in getTabFragment and getTabTitle:
 * tracks, albums, artists, folders, playlists, and genres for any other id.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.MusicPreferences;

import app.music.ui.MusicSetFragment;
import app.music.ui.MusicSetFragment2;
import app.music.ui.MusicSetListFragment2;

import base.BaseFragment;
import util.DebugConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MainTabHelper {

    public static final class TabItem {
        public int tabId;
        public boolean enabled;
        private int titleRes;

        public TabItem(int tabId, boolean enabled) {
            this.tabId = tabId;
            this.enabled = enabled;
            resolveTitleRes();
        }

        private void resolveTitleRes() {
            // Only ids -8, -6, -5 and -4 select a specific title here; any other id, including 0
            // to 5, gets the tracks title.
            switch (tabId) {
                case -8:
                    titleRes = R.string.genres;
                    break;
                case -6:
                    titleRes = R.string.folders;
                    break;
                case -5:
                    titleRes = R.string.albums;
                    break;
                case -4:
                    titleRes = R.string.artists;
                    break;
                default:
                    titleRes = R.string.tracks;
                    break;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || TabItem.class != obj.getClass()) {
                return false;
            }
            TabItem that = (TabItem) obj;
            return tabId == that.tabId && enabled == that.enabled;
        }
    }

    public static BaseFragment getTabFragment(Context context, int tabId) {
        switch (tabId) {
            case 0:
                return MusicSetFragment2.newInstance(BackupTextFormatter.getAllMusicSet(context));
            case 1:
                return MusicSetFragment.newInstance(MusicSet.ALBUM);
            case 2:
                return MusicSetFragment.newInstance(MusicSet.ARTIST);
            case 3:
                return MusicSetFragment.newInstance(MusicSet.FOLDER);
            case 4:
                return MusicSetListFragment2.newInstance();
            default:
                return MusicSetFragment.newInstance(MusicSet.GENRE);
        }
    }

    /**
     * Position counts only enabled tabs. With tabs 0 to 5 where only tab 1 is disabled, position 1
     * skips it and returns 2. Any position past the last enabled tab returns 5.
     */
    public static int getTabIdByPosition(List tabList, int position) {
        int enabledIndex = 0;
        for (int i = 0; i < tabList.size(); i++) {
            TabItem item = (TabItem) tabList.get(i);
            if (item.enabled) {
                if (position == enabledIndex) {
                    return item.tabId;
                }
                enabledIndex++;
            }
        }
        return 5;
    }

    public static int getTabId(List tabList, int position) {
        return getTabIdByPosition(tabList, position);
    }

    /**
     * Returns the tab's index among enabled tabs. With tab 1 disabled, tab 3 gives 2. A disabled
     * or missing tab gives 0, the same as the first enabled tab.
     */
    public static int getPositionOfTab(List tabList, int tabId) {
        int enabledIndex = 0;
        for (int i = 0; i < tabList.size(); i++) {
            TabItem item = (TabItem) tabList.get(i);
            if (item.tabId == tabId) {
                if (item.enabled) {
                    return enabledIndex;
                }
                return 0;
            }
            if (item.enabled) {
                enabledIndex++;
            }
        }
        return 0;
    }

    /**
     * The default list has ids 0 to 5, all enabled, in that order.
     */
    public static List getDefaultTabs() {
        List tabs = new ArrayList(6);
        for (int i = 0; i <= 5; i++) {
            tabs.add(new TabItem(i, true));
        }
        return tabs;
    }

    /**
     * Produces the six titles in id order joined by ", ", with no separator after the last one.
     */
    public static String getTabNamesSummary() {
        Application app = com.lb.library.AppManager.getInstance().getApplication();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(getTabTitle(app, i, false));
            if (i != 5) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public static String getTabTitle(Context context, int index, boolean uppercase) {
        int resId;
        switch (index) {
            case 0:
                resId = R.string.tracks;
                break;
            case 1:
                resId = R.string.albums;
                break;
            case 2:
                resId = R.string.artists;
                break;
            case 3:
                resId = R.string.folders;
                break;
            case 4:
                resId = R.string.playlists;
                break;
            default:
                resId = R.string.genres;
                break;
        }
        String text = context.getString(resId);
        // toUpperCase without a Locale uses the device's default locale.
        return uppercase ? text.toUpperCase() : text;
    }

    public static int countEnabledTabs(List tabList) {
        int count = 0;
        Iterator<TabItem> iterator = tabList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().enabled) {
                count++;
            }
        }
        return count;
    }

    public static List loadTabList() {
        // Stored as "id,enabled;id,enabled;..." with exactly six entries
        String tabData = MusicPreferences.getInstance().getTab();
        // Falls back to defaults when nothing is stored, when the count is not six, when an entry
        // lacks exactly two parts, or when a part is not an integer. The whole list is discarded
        // if any single entry is bad.
        if (tabData == null) {
            return getDefaultTabs();
        }
        String[] entries = tabData.split(";");
        if (entries.length != 6) {
            return getDefaultTabs();
        }
        List tabs = new ArrayList(6);
        for (String entry : entries) {
            String[] parts = entry.split(",");
            if (parts.length != 2) {
                return getDefaultTabs();
            }
            try {
                // Any nonzero second value counts as enabled. For example, "3,1" gives tab 3
                // enabled and "3,0" gives it disabled.
                tabs.add(new TabItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) != 0));
            } catch (NumberFormatException e) {
                if (DebugConfig.debug) {
                    e.printStackTrace();
                }
                return getDefaultTabs();
            }
        }
        return tabs;
    }

    public static void saveTabList(List tabList) {
        // Lists that are null or not exactly six long are not saved, so loadTabList never sees a
        // count it would reject.
        if (tabList == null || tabList.size() != 6) {
            if (DebugConfig.debug) {
                Log.e("MainTabHelper", "saveTabList failed!");
                return;
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabList.size(); i++) {
            TabItem item = (TabItem) tabList.get(i);
            sb.append(item.tabId);
            sb.append(",");
            sb.append(item.enabled ? 1 : 0);
            // The separator is left off after the last entry, which keeps split(";") at exactly
            // six parts on load.
            if (i != tabList.size() - 1) {
                sb.append(";");
            }
        }
        MusicPreferences.getInstance().setTab(sb.toString());
    }
}
