/*
 * Offers sort choices for one music set in a bottom menu, marks the current choice from
 * MusicPreferences, and stores and applies whichever choice the user taps. The set arrives as a
 * Parcelable in the arguments, and readArguments restores it. createMenuItems reads the stored
 * style and reverse flag to check items, and onMenuItemClick maps the tapped title to a sort key
 * for applySort. Preferences are kept separately for an ActivityMusicSelect host and for other
 * hosts. After saving, the set's order is refreshed in the background and the playback queue is
 * notified.
 */
package app.dialog;

import android.os.Bundle;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AppManager;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;

import app.audio.AudioController;

import app.base.MenuItems;

import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SetSortDialog extends SortDialogBase {
    private MusicSet musicSet;

    public static SetSortDialog newInstance(MusicSet set) {
        SetSortDialog dialog = new SetSortDialog();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A null sort leaves the stored style untouched and writes only the reverse flag; this is how
     * the reverse item flips the order without choosing a field.
     */
    private void applySort(String sort, final boolean isReverse, final MusicSet set) {
        boolean isUserList = activity instanceof ActivityMusicSelect;
        if (sort != null) {
            MusicPreferences.getInstance().setMusicSelectSortStyle(set.getId(), sort, isUserList);
        }
        MusicPreferences.getInstance().setSortReverse(set.getId(), isReverse, isUserList);

        // The key "sort" belongs to the random item. The set is shuffled on a worker thread
        // instead of being saved in order, and if shuffleSet fails, the list-empty toast is shown
        // and the queue is not notified.
        if ("sort".equals(sort)) {
            AsyncRunner.execute(() -> {
                if (!MusicDataManager.getInstance().shuffleSet(set.getId())) {
                    ToastUtil.show(AppManager.getInstance().getContext(), R.string.list_is_empty);
                    return;
                }
                AudioController.getInstance().notifyQueueUpdated();
            });
            return;
        }

        // For positive set ids, the set's music list is fetched again after the new preferences
        // are written, then saved back as the set's order before the queue is notified.
        if (set.getId() > 0) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList list = MusicDataManager.getInstance().getSetMusicList(set);
                    MusicDataManager.getInstance().saveSetMusicOrder(list, set.getId());
                    AudioController.getInstance().notifyQueueUpdated();
                }
            });
            return;
        }
        // Non-positive ids, for example -5, save nothing and notify the queue at once on the
        // calling thread.
        AudioController.getInstance().notifyQueueUpdated();
    }

    @Override
    protected List createMenuItems() {
        // Uses the same host test as applySort, so the check marks read the same preference slot
        // that a tap writes.
        boolean isUserList = activity instanceof ActivityMusicSelect;
        String sort = MusicPreferences.getInstance().getMusicSelectSortStyle(musicSet.getId(), isUserList);
        boolean isSortReverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId(), isUserList);
        ArrayList list = new ArrayList<>();
        // Only set -5 gets the default ("track") item, and below it loses the album item; set -4
        // loses the artist item and set -6 loses the folder item.
        if (musicSet.getId() == -5) {
            list.add(SortItem.createItemWithFlag(R.string.sort_default, "track".equals(sort)).setIcon(R.drawable.vector_menu_sort_album_default));
        }
        // Title is the only field shown in both directions. With style "title" and reverse true,
        // only the Z-A item is checked; the other items ignore the reverse flag.
        list.add(SortItem.createItemWithFlag(R.string.sort_title, "title".equals(sort) && !isSortReverse).setIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortItem.createItemWithFlag(R.string.sort_title_reverse, "title".equals(sort) && isSortReverse).setIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortItem.createItemWithFlag(R.string.sort_year, "year".equals(sort)).setIcon(R.drawable.vector_menu_sort_year));
        if (musicSet.getId() != -4) {
            list.add(SortItem.createItemWithFlag(R.string.sort_artist, "artist".equals(sort)).setIcon(R.drawable.vector_menu_sort_artist));
        }
        if (musicSet.getId() != -5) {
            list.add(SortItem.createItemWithFlag(R.string.sort_album, "album".equals(sort)).setIcon(R.drawable.vector_menu_sort_album));
        }
        if (musicSet.getId() != -6) {
            list.add(SortItem.createItemWithFlag(R.string.sort_folder, "folder_name".equals(sort)).setIcon(R.drawable.vector_menu_sort_folder));
        }
        list.add(SortItem.createItemWithFlag(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        list.add(SortItem.createItemWithFlag(R.string.sort_size, "size".equals(sort)).setIcon(R.drawable.vector_menu_sort_size));
        list.add(SortItem.createItemWithFlag(R.string.sort_duration, "duration".equals(sort)).setIcon(R.drawable.vector_menu_sort_duration));
        list.add(SortItem.createItemWithFlag(R.string.sort_random, "sort".equals(sort)).setIcon(R.drawable.vector_menu_sort_radom));
        // The reverse item is never shown checked; tapping it flips the stored flag instead of
        // selecting a style.
        list.add(SortItem.createItem(R.string.sort_reverse).setIcon(R.drawable.vector_menu_sort_reverse));
        return list;
    }

    @Override
    protected void onMenuItemClick(MenuItems.MenuItem2 menuitem) {
        // Dismissed first, with state loss allowed, so the menu still closes if the tap arrives
        // after the host has saved its state.
        dismissAllowingStateLoss();
        int id = menuitem.getTitleResId();
        // The default item is only added for set -5, and the id check here repeats that rule.
        if (id == R.string.sort_default) {
            if (musicSet.getId() == -5) {
                applySort("track", false, musicSet);
            }
        } else if (id == R.string.sort_title) {
            applySort("title", false, musicSet);
        } else if (id == R.string.sort_title_reverse) {
            applySort("title", true, musicSet);
        } else if (id == R.string.sort_year) {
            applySort("year", false, musicSet);
        } else if (id == R.string.sort_artist) {
            applySort("artist", false, musicSet);
        } else if (id == R.string.sort_album) {
            applySort("album", false, musicSet);
        } else if (id == R.string.sort_folder) {
            applySort("folder_name", false, musicSet);
        } else if (id == R.string.sort_add_time) {
            applySort("date", false, musicSet);
        } else if (id == R.string.sort_size) {
            applySort("size", false, musicSet);
        } else if (id == R.string.sort_duration) {
            applySort("duration", false, musicSet);
        } else if (id == R.string.sort_random) {
            applySort("sort", false, musicSet);
        } else if (id == R.string.sort_reverse) {
            // Reads this host's current reverse flag and stores its opposite while keeping the
            // style, e.g. true becomes false.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(musicSet.getId(), activity instanceof ActivityMusicSelect), musicSet);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The "set" key matches the one written by newInstance; createMenuItems and every click
        // use this field.
        musicSet = bundle.getParcelable("set");
    }
}
