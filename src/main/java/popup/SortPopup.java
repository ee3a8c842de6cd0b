/*
 * Builds a sort-order menu for one of five lists and stores the user's choice in MusicPreferences.
 * The sortType code picks the list: -5 selects the album options, -4 artist, -6 song, -8 genre,
 * and any other value playlist. getItems and onItemClick use the same mapping, so the options
 * shown and the handler reached belong together. Each options builder reads the saved style and
 * reverse flag to tick the current choice. Each save method writes them back and then asks
 * AudioController to notify of the data change. An optional header row can head the list.
 */
package popup;

import android.content.Context;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;

import app.audio.AudioController;

import java.util.ArrayList;
import java.util.List;

import popupwindow.BaseListPopup;
import popupwindow.OperationItem;
import skin.SkinAttributes;

import util.DensityUtils;

public class SortPopup extends BaseListPopup implements AdapterView.OnItemClickListener {

    /**
     * Chosen by the caller; values other than -5, -4, -6 and -8 fall through to the playlist
     * options and handler.
     */
    private final int sortType;
    /**
     * When true, a sort_by header row precedes the options, styled apart in bindView.
     */
    private final boolean showHeader;

    public SortPopup(BaseActivity activity, int sortType, boolean showHeader) {
        super(activity, false);
        this.sortType = sortType;
        this.showHeader = showHeader;
        init();
    }

    private void addAlbumSortOptions(List items) {
        String sort = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        // Only the two title rows depend on the reverse flag, and the other rows are ticked by
        // style alone. With style year and reverse on, Year is ticked and neither title row is.
        items.add(OperationItem.createChecked(R.string.sort_title, "album".equals(sort) && !reverse));
        items.add(OperationItem.createChecked(R.string.sort_title_reverse, "album".equals(sort) && reverse));
        items.add(OperationItem.createChecked(R.string.sort_year, "year".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_artist, "artist".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_track_number, "music_count".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_add_time, "max(date)".equals(sort)));
        // Reverse-all is never ticked; its handler flips the saved reverse flag and keeps the
        // style.
        items.add(OperationItem.create(R.string.sort_reverse_all));
    }

    private void addArtistSortOptions(List items) {
        String sort = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        items.add(OperationItem.createChecked(R.string.sort_title, "artist".equals(sort) && !reverse));
        items.add(OperationItem.createChecked(R.string.sort_title_reverse, "artist".equals(sort) && reverse));
        items.add(OperationItem.createChecked(R.string.sort_track_number, "music_count".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_album_number, "album_count".equals(sort)));
        items.add(OperationItem.create(R.string.sort_reverse_all));
    }

    private void addSongSortOptions(List items) {
        // The same select flag is passed to this read and to the write in saveSongSort, so the
        // preference pair that is ticked here is the one that gets updated.
        boolean select = activity instanceof ActivityMusicSelect;
        String sort = MusicPreferences.getInstance().getFolderSortStyle(select);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(select);
        items.add(OperationItem.createChecked(R.string.sort_title, "name".equals(sort) && !reverse));
        items.add(OperationItem.createChecked(R.string.sort_title_reverse, "name".equals(sort) && reverse));
        items.add(OperationItem.createChecked(R.string.sort_track_number, "amount".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_add_time, "date".equals(sort)));
        items.add(OperationItem.create(R.string.sort_reverse_all));
    }

    private void addGenreSortOptions(List items) {
        // Genre sorting uses raw keys, and these defaults mean the plain title row is ticked when
        // nothing has been saved.
        String sort = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        items.add(OperationItem.createChecked(R.string.sort_title, "genres".equals(sort) && !reverse));
        items.add(OperationItem.createChecked(R.string.sort_title_reverse, "genres".equals(sort) && reverse));
        items.add(OperationItem.createChecked(R.string.sort_track_number, "music_count".equals(sort)));
        items.add(OperationItem.create(R.string.sort_reverse_all));
    }

    private void addPlaylistSortOptions(List items) {
        // With nothing saved, the style defaults to default, so the Default row is ticked; that
        // row ignores the reverse flag.
        String sort = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        items.add(OperationItem.createChecked(R.string.sort_default, "default".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_title, "name".equals(sort) && !reverse));
        items.add(OperationItem.createChecked(R.string.sort_title_reverse, "name".equals(sort) && reverse));
        items.add(OperationItem.createChecked(R.string.sort_add_time, "date".equals(sort)));
        items.add(OperationItem.createChecked(R.string.sort_track_number, "amount".equals(sort)));
        items.add(OperationItem.create(R.string.sort_reverse_all));
    }

    @Override
    protected void bindView(TextView textView, OperationItem operationItem, SkinAttributes skinAttributes) {
        String text = operationItem.getTitle(activity);
        textView.setText(text);
        // Headers are drawn at alpha 153 of 255, about 60% opacity, at 14sp. Ordinary rows use the
        // full skin text colour at 15sp.
        if (operationItem.isHeader()) {
            textView.setTextColor(ColorUtils.setAlphaComponent(skinAttributes.getTextColor(), 153));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            textView.setTextColor(skinAttributes.getTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        if (showHeader) {
            items.add(OperationItem.createHeader(R.string.sort_by));
        }
        // Each matching branch returns at once, so exactly one options builder runs after the
        // optional header.
        if (sortType == -5) {
            addAlbumSortOptions(items);
            return items;
        }
        if (sortType == -4) {
            addArtistSortOptions(items);
            return items;
        }
        if (sortType == -6) {
            addSongSortOptions(items);
            return items;
        }
        if (sortType == -8) {
            addGenreSortOptions(items);
            return items;
        }
        addPlaylistSortOptions(items);
        return items;
    }

    @Override
    protected int getItemHeight(Context context) {
        // Rows are 40dp here, for example 80 px at 2 px per dp.
        return DensityUtils.dp2px(context, 40);
    }

    @Override
    protected void onItemClick(OperationItem item) {
        // Dismisses before saving. The branch order repeats getItems, so a tap reaches the handler
        // that matches the builder that made the row.
        dismiss();
        if (sortType == -5) {
            onAlbumSortClick(item);
            return;
        }
        if (sortType == -4) {
            onArtistSortClick(item);
            return;
        }
        if (sortType == -6) {
            onSongSortClick(item);
            return;
        }
        if (sortType == -8) {
            onGenreSortClick(item);
            return;
        }
        onPlaylistSortClick(item);
    }

    private void onAlbumSortClick(OperationItem item) {
        // An item whose title matches no branch, such as the header if it reaches here, leaves
        // preferences untouched.
        int id = item.getTitleRes();
        // Every named option saves its style with reverse off, except title-reverse. Picking Year
        // after a reversed title sort therefore also clears reversing.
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
            // Passing null keeps the saved style so only the reverse flag flips; for example, true
            // becomes false.
            saveAlbumSort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }
    }

    /**
     * Artist choices follow the album rules: only title-reverse saves reverse on, and every other
     * named option saves it off.
     */
    private void onArtistSortClick(OperationItem item) {
        int id = item.getTitleRes();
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

    private void onSongSortClick(OperationItem item) {
        int id = item.getTitleRes();
        if (id == R.string.sort_title) {
            saveSongSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            saveSongSort("name", true);
        } else if (id == R.string.sort_track_number) {
            saveSongSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            saveSongSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reads the current flag with the same ActivityMusicSelect test that saveSongSort
            // writes with, so the toggle flips the value this screen shows.
            saveSongSort(null, !MusicPreferences.getInstance().isFolderSortReverse(activity instanceof ActivityMusicSelect));
        }
    }

    private void onGenreSortClick(OperationItem item) {
        int id = item.getTitleRes();
        if (id == R.string.sort_title) {
            saveGenreSort("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            saveGenreSort("genres", true);
        } else if (id == R.string.sort_track_number) {
            saveGenreSort("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // This default of false matches the one in addGenreSortOptions, so a flag that was
            // never saved is toggled to true.
            saveGenreSort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    private void onPlaylistSortClick(OperationItem item) {
        int id = item.getTitleRes();
        if (id == R.string.sort_default) {
            // Default is stored with reverse off, but reverse-all can still set the flag while the
            // style stays default.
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
     * A null sort leaves the stored style alone, while the reverse flag is always written. The
     * notify call comes last, so listeners see both values already saved.
     */
    private void saveAlbumSort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(sort);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyDataChanged();
    }

    private void saveArtistSort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().setArtistSortStyle(sort);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyDataChanged();
    }

    private void saveSongSort(String sort, boolean reverse) {
        boolean select = activity instanceof ActivityMusicSelect;
        if (sort != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sort, select);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse, select);
        AudioController.getInstance().notifyDataChanged();
    }

    private void saveGenreSort(String sort, boolean reverse) {
        if (sort != null) {
            // These keys must match those read in addGenreSortOptions and onGenreSortClick;
            // otherwise the ticked row and the toggle would read stale values.
            MusicPreferences.getInstance().putString("genre_sort", sort);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyDataChanged();
    }

    private void savePlaylistSort(String sort, boolean reverse) {
        if (sort != null) {
            // The same rule applies to playlists: these keys match the reads in
            // addPlaylistSortOptions and onPlaylistSortClick.
            MusicPreferences.getInstance().putString("playlist_sort", sort);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyDataChanged();
    }
}
