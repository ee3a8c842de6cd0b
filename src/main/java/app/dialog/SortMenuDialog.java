/*
 * Builds a sort menu for one music list chosen by musicSetId and saves the picked order to
 * MusicPreferences. createMenuItems and onMenuItemClick branch on the same ids: -5 album, -4
 * artist, -6 music, -8 genre, and any other value playlist. Because of this, each menu's items are
 * handled by the matching apply method. Builders mark an item checked when the stored style string
 * matches. Apply methods map a clicked item's title resource back to that string plus a reverse
 * flag, save both, and call notifyQueueUpdated. The reverse-all item keeps the stored style and
 * flips only the reverse flag.
 */
package app.dialog;

import android.os.Bundle;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;

import com.prisario.music.activity.ActivityMusicSelect;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class SortMenuDialog extends SortDialogBase {

    /**
     * The id travels in the arguments and is read back by readArguments.
     */
    public static SortMenuDialog newInstance(int musicSetId) {
        SortMenuDialog dialog = new SortMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("musicSetId", musicSetId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Set only by readArguments, and both menu building and click handling switch on it.
     */
    private int musicSetId;

    /**
     * A to Z and Z to A share the "album" style and differ only in the reverse flag, so exactly
     * one of them is checked when the style is "album". Other styles are checked whatever the
     * reverse flag is; for example, style "year" with reverse true checks the year item. The
     * reverse-all item never carries a check mark.
     */
    private void addAlbumSortItems(List<app.base.MenuItems.MenuItem2> items) {
        String style = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title, "album".equals(style) && !reverse)
            .setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title_reverse, "album".equals(style) && reverse)
            .setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_year, "year".equals(style))
            .setIcon(R.drawable.vector_menu_sort_year));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_artist, "artist".equals(style))
            .setIcon(R.drawable.vector_menu_sort_artist));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_track_number, "music_count".equals(style))
            .setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_add_time, "max(date)".equals(style))
            .setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortDialogBase.SortItem.createItem(R.string.sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
    }

    /**
     * Follows the album pattern with "artist" as the title style, plus a count of albums; there is
     * no year or date item.
     */
    private void addArtistSortItems(List<app.base.MenuItems.MenuItem2> items) {
        String style = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title, "artist".equals(style) && !reverse)
            .setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title_reverse, "artist".equals(style) && reverse)
            .setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_track_number, "music_count".equals(style))
            .setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_album_number, "album_count".equals(style))
            .setIcon(R.drawable.vector_menu_sort_album_number));
        items.add(SortDialogBase.SortItem.createItem(R.string.sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
    }

    /**
     * Style and reverse come from one of two preference sets, chosen by whether the host activity
     * is an ActivityMusicSelect. applyMusicSort and saveMusicSort make the same choice, so reads
     * and writes stay on one set.
     */
    private void addMusicSortItems(List<app.base.MenuItems.MenuItem2> items) {
        boolean isMusicSelect = activity instanceof ActivityMusicSelect;
        String style = MusicPreferences.getInstance().getFolderSortStyle(isMusicSelect);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(isMusicSelect);
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title, "name".equals(style) && !reverse)
            .setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title_reverse, "name".equals(style) && reverse)
            .setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_track_number, "amount".equals(style))
            .setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_add_time, "date".equals(style))
            .setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortDialogBase.SortItem.createItem(R.string.sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
    }

    /**
     * Genre order lives in plain keys with defaults "genres" and false. applyGenreSort and
     * saveGenreSort use the same keys and defaults.
     */
    private void addGenreSortItems(List<app.base.MenuItems.MenuItem2> items) {
        String style = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title, "genres".equals(style) && !reverse)
            .setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title_reverse, "genres".equals(style) && reverse)
            .setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_track_number, "music_count".equals(style))
            .setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortDialogBase.SortItem.createItem(R.string.sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
    }

    private void addPlaylistSortItems(List<app.base.MenuItems.MenuItem2> items) {
        String style = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        // The default item is checked whenever the style is "default", regardless of the reverse
        // flag.
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_default, "default".equals(style))
            .setIcon(R.drawable.vector_menu_sort_playlist_default));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title, "name".equals(style) && !reverse)
            .setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_title_reverse, "name".equals(style) && reverse)
            .setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_add_time, "date".equals(style))
            .setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.sort_track_number, "amount".equals(style))
            .setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortDialogBase.SortItem.createItem(R.string.sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
    }

    /**
     * Each item id fixes both style and reverse, so choosing any style except the reversed title
     * resets reverse to false. Reverse-all passes a null style, which saveAlbumSort skips,
     * together with the negated current flag. An id not in this chain saves nothing.
     */
    private void applyAlbumSort(app.base.MenuItems.MenuItem2 item) {
        int id = item.getTitleResId();
        if (id == R.string.sort_title) {
            saveAlbumSort("album", false);
        } else if (id == R.string.sort_title_reverse) {
            saveAlbumSort("album", true);
        } else if (id == R.string.sort_year) {
            saveAlbumSort("year", false);
        } else if (id == R.string.sort_artist) {
            saveAlbumSort("artist", false);
        } else if (id == R.string.sort_track_number) {
            saveAlbumSort("music_count", false);
        } else if (id == R.string.sort_add_time) {
            saveAlbumSort("max(date)", false);
        } else if (id == R.string.sort_reverse_all) {
            saveAlbumSort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }
    }

    /**
     * Mirrors applyAlbumSort for the artist keys, with the title style "artist".
     */
    private void applyArtistSort(app.base.MenuItems.MenuItem2 item) {
        int id = item.getTitleResId();
        if (id == R.string.sort_title) {
            saveArtistSort("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            saveArtistSort("artist", true);
        } else if (id == R.string.sort_track_number) {
            saveArtistSort("music_count", false);
        } else if (id == R.string.sort_album_number) {
            saveArtistSort("album_count", false);
        } else if (id == R.string.sort_reverse_all) {
            saveArtistSort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    private void applyMusicSort(app.base.MenuItems.MenuItem2 item) {
        int id = item.getTitleResId();
        if (id == R.string.sort_title) {
            saveMusicSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            saveMusicSort("name", true);
        } else if (id == R.string.sort_track_number) {
            saveMusicSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            saveMusicSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reverse-all must read the same preference set that saveMusicSort will write, hence
            // the same instanceof check on activity.
            saveMusicSort(null, !MusicPreferences.getInstance().isFolderSortReverse(activity instanceof ActivityMusicSelect));
        }
    }

    private void applyGenreSort(app.base.MenuItems.MenuItem2 item) {
        int id = item.getTitleResId();
        if (id == R.string.sort_title) {
            saveGenreSort("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            saveGenreSort("genres", true);
        } else if (id == R.string.sort_track_number) {
            saveGenreSort("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // The toggle reads "genre_sort_reverse" with the same default of false that
            // addGenreSortItems uses.
            saveGenreSort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    private void applyPlaylistSort(app.base.MenuItems.MenuItem2 item) {
        int id = item.getTitleResId();
        // Choosing the default order also clears reverse, matching its unconditional check in
        // addPlaylistSortItems.
        if (id == R.string.sort_default) {
            savePlaylistSort("default", false);
        } else if (id == R.string.sort_title) {
            savePlaylistSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            savePlaylistSort("name", true);
        } else if (id == R.string.sort_track_number) {
            savePlaylistSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            savePlaylistSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            savePlaylistSort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
        }
    }

    /**
     * A null style keeps the stored one, while the reverse flag is always written. Listeners are
     * notified only after both writes.
     */
    private void saveAlbumSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(style);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyQueueUpdated();
    }

    private void saveArtistSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setArtistSortStyle(style);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyQueueUpdated();
    }

    /**
     * Applies the ActivityMusicSelect choice to both the style write and the reverse write.
     */
    private void saveMusicSort(String style, boolean reverse) {
        boolean isMusicSelect = activity instanceof ActivityMusicSelect;
        if (style != null) {
            MusicPreferences.getInstance().setFolderSortStyle(style, isMusicSelect);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse, isMusicSelect);
        AudioController.getInstance().notifyQueueUpdated();
    }

    /**
     * Writes the same keys that addGenreSortItems reads.
     */
    private void saveGenreSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().putString("genre_sort", style);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyQueueUpdated();
    }

    /**
     * Writes the same keys that addPlaylistSortItems reads, with the same null-style rule.
     */
    private void savePlaylistSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().putString("playlist_sort", style);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyQueueUpdated();
    }

    @Override
    protected List<app.base.MenuItems.MenuItem2> createMenuItems() {
        // Builds a fresh list on each call, filled by the builder that matches musicSetId. Unknown
        // ids fall through to the playlist builder.
        List<app.base.MenuItems.MenuItem2> items = new ArrayList<>();
        int setId = this.musicSetId;
        if (setId == -5) {
            addAlbumSortItems(items);
        } else if (setId == -4) {
            addArtistSortItems(items);
        } else if (setId == -6) {
            addMusicSortItems(items);
        } else if (setId == -8) {
            addGenreSortItems(items);
        } else {
            addPlaylistSortItems(items);
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(app.base.MenuItems.MenuItem2 item) {
        // Dismisses before saving. The state-loss variant avoids failing when the host's state has
        // already been saved.
        dismissAllowingStateLoss();
        // Branches exactly as createMenuItems does, so the clicked item is read against the menu
        // that produced it.
        int setId = this.musicSetId;
        if (setId == -5) {
            applyAlbumSort(item);
        } else if (setId == -4) {
            applyArtistSort(item);
        } else if (setId == -6) {
            applyMusicSort(item);
        } else if (setId == -8) {
            applyGenreSort(item);
        } else {
            applyPlaylistSort(item);
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        // Falls back to -5, giving the album menu when no id was passed.
        this.musicSetId = arguments.getInt("musicSetId", -5);
    }
}
