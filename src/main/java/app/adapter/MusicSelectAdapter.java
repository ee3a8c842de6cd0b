/*
 * Backs a song picker where two kinds of selection exist side by side: selectedSongs holds songs
 * chosen before the picker opened, which rows show as checked but disabled, and the inherited
 * selectedSet holds what the user checks now. Select-all adds only songs not already in
 * selectedSongs, and isAllSelected counts either kind. Filtering matches a keyword against title
 * or artist, and rows highlight the keyword in both. The sort mode passed with the list decides
 * what the extra text on each row shows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.audio.MusicUtil;
import app.billing.UiHelper;
import app.dialog.builder.TextStyleHelper;
import com.prisario.music.entity.Music;

import free.mediaplayer.mp3.audio.music.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import skin.SkinAttributes;
import app.theme.ThemeManager;
import app.image.CoverLoader;
import util.ColorStateUtil;

/**
 * 选择的歌曲适配器
 */
public class MusicSelectAdapter extends SelectableAdapter {
    /**
     * Songs already chosen elsewhere; setSelectedSongs replaces the whole set.
     */
    private final Set selectedSongs = new HashSet<Music>();
    /**
     * Set with the list; "size" and "date" pick their own extra text, while "duration" and any
     * other value share the same time text.
     */
    private String sortMode;

    public MusicSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public boolean isSelected(Music music) {
        return selectedSongs.contains(music);
    }

    public boolean matchesKeyword(Music music, String keyword) {
        // The keyword is not lowercased here, so callers must pass it in lower case; a null title
        // or artist never matches.
        boolean titleMatches = music.getTitle() != null
                && music.getTitle().toLowerCase().contains(keyword);
        boolean artistMatches = music.getArtist() != null
                && music.getArtist().toLowerCase().contains(keyword);
        return titleMatches || artistMatches;
    }

    public boolean isAllSelected() {
        // An empty list, or no new check at all, gives false even when every song is preselected.
        if (selectedSet.isEmpty() || items == null || items.isEmpty()) return false;
        for (Music music : (List<Music>) items) {
            // Each song must be either preselected or checked; one song in neither set ends the
            // loop with false.
            if (!isSelected(music) && !isChecked(music)) return false;
        }
        return true;
    }

    @Override
    public MusicSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectViewHolder(MusicSelectAdapter.this, inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    public void setSelectedSongs(List list) {
        selectedSongs.clear();
        selectedSongs.addAll(list);
    }

    public void selectAll(boolean selectAll) {
        if (items != null) {
            if (selectAll) {
                // Adds every listed song, then drops the preselected ones so selectedSet holds
                // only new picks.
                selectedSet.addAll(items);
                selectedSet.removeAll(selectedSongs);
            } else {
                // Removes only songs currently in items; other entries of selectedSet remain.
                selectedSet.removeAll(new HashSet<>(items));
            }
        }
        refreshState();
    }

    public void setMusicList(List<Music> data, String sortMode) {
        this.sortMode = sortMode;
        super.setSourceData(data);
    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        return UiHelper.getListItemHeight(inflater.getContext());
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Redraws the check states after the base class handles the data change.
        refreshState();
    }

    @Override
    public boolean matchesFilter(Object data, String keyword) {
        return matchesKeyword((Music) data, keyword);
    }

    public static class MusicSelectViewHolder extends ItemListAdapter.ItemHolder {
        private final TextView titleText;
        private final TextView artistText;
        private final ImageView coverImage;
        private final ImageView menuImage;
        private final TextView durationText;
        private final TextView sizeText;

        public MusicSelectViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            coverImage = itemView.findViewById(R.id.music_item_image);
            menuImage = itemView.findViewById(R.id.music_item_menu);
            menuImage.setClickable(false);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            durationText = itemView.findViewById(R.id.music_item_duration);
            sizeText = itemView.findViewById(R.id.music_item_size);
            TextStyleHelper.applyTitleStyle(titleText, artistText);
            // Theme callback: for the "selectBox" field it tints an ImageView with the theme
            // colour through a layout-mode colour state list and returns true to mark the field
            // handled; other fields return false.
            ThemeManager.getInstance().registerView(itemView, (themeAttributes, filedName, label) -> {
                if ("selectBox".equals(filedName)) {
                    if (label instanceof ImageView) {
                        int mode = UiHelper.getLayoutMode(themeAttributes.isNightMode());
                        ImageViewCompat.setImageTintList((ImageView) label, ColorStateUtil.createColorStateList(mode, themeAttributes.getThemeColor(), mode));
                    }
                    return true;
                }
                return false;
            });
        }

        public void bindMusic(Music music) {
            SkinAttributes skinAttributes = ThemeManager.getInstance().getSkinAttributes();
            CoverLoader.loadMusicCover(coverImage, music, 1);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            titleText.setText(MusicUtil.highlightText(music.getTitle(), adapter.getFilterText(), skinAttributes.getThemeColor()));
            artistText.setText(MusicUtil.highlightText(music.getArtist(), adapter.getFilterText(), skinAttributes.getThemeColor()));

            // The layout may lack this view, hence the null check.
            if (durationText != null) {
                if ("size".equals(adapter.sortMode)) {
                    durationText.setText(MusicUtil.formatSize(durationText.getContext(), music.getSize()));
                    durationText.setVisibility(View.VISIBLE);
                } else if ("date".equals(adapter.sortMode)) {
                    durationText.setText(MusicUtil.formatDate(music.getDateModified()));
                    durationText.setVisibility(View.VISIBLE);
                } else if ("duration".equals(adapter.sortMode)) {
                    durationText.setText(MusicUtil.formatTime(music.getTrackNumber()));
                    durationText.setVisibility(View.VISIBLE);
                } else {
                    durationText.setText(MusicUtil.formatTime(music.getTrackNumber()));
                    durationText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void refreshView() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // Preselected songs are disabled and shown checked at 20% opacity; others are enabled
            // with the check following isChecked.
            if (adapter.isSelected((Music) boundData)) {
                itemView.setEnabled(false);
                menuImage.setSelected(true);
                menuImage.setAlpha(0.2f);
            } else {
                itemView.setEnabled(true);
                menuImage.setAlpha(1.0f);
                menuImage.setSelected(adapter.isChecked((Music) boundData));
            }
        }

        @Override
        public void bindData(Object data) {
            bindMusic((Music) data);
        }
    }
}
