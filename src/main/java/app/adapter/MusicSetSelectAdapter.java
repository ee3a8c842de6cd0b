/*
 * Lists MusicSet entries in the song picker's row layout, with the duration, size and menu views
 * hidden, and filters them by name. Every row shares view type 2 and one fixed height. Rows hold
 * no selection state of their own, so refreshView does nothing.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.MusicUtil;
import app.billing.UiHelper;
import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.TextStyleHelper;
import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import app.theme.ThemeManager;
import app.image.CoverLoader;
import util.FileNames;

/**
 * 专辑、歌手等请适配器
 */
public class MusicSetSelectAdapter extends FilterableAdapter {

    public MusicSetSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public boolean matchesKeyword(MusicSet data, String keyword) {
        // The keyword is compared as given against the lowercased name, so it must be lower case;
        // a null name never matches.
        return data.getName() != null && data.getName().toLowerCase().contains(keyword);
    }

    @Override
    public boolean matchesFilter(Object data, String keyword) {
        return matchesKeyword((MusicSet) data, keyword);
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSetViewHolder(this, inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        return UiHelper.getListItemHeight(inflater.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every position.
        return 2;
    }

    public static class MusicSetViewHolder extends ItemListAdapter.ItemHolder {
        private final ImageView coverImage;
        private final TextView artistText;
        private final TextView titleText;
        private final ImageView menuImage;

        public MusicSetViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            coverImage = itemView.findViewById(R.id.music_item_image);
            menuImage = itemView.findViewById(R.id.music_item_menu);
            menuImage.setClickable(false);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            TextStyleHelper.applyTitleStyle(titleText, artistText);
            // The duration view is required here, while the size view is optional and checked for
            // null.
            itemView.findViewById(R.id.music_item_duration).setVisibility(View.GONE);
            menuImage.setVisibility(View.GONE);
            View viewById = itemView.findViewById(R.id.music_item_size);
            if (viewById != null) {
                viewById.setVisibility(View.GONE);
            }
            // Skin is applied once at creation; bindSet reads only the theme colour for
            // highlights.
            ThemeManager.getInstance().applySkin(itemView);
        }

        public void bindSet(MusicSet musicSet) {
            SkinAttributes attributes = ThemeManager.getInstance().getSkinAttributes();
            CoverLoader.loadSetCover(coverImage, musicSet, 1);
            MusicSetSelectAdapter adapter = (MusicSetSelectAdapter) getAdapter();
            // Sets with id -6 show FileNames.getFileName of the name as title and the full name
            // below it; all others show the name above BackupTextFormatter's description. Both
            // highlight the filter text in the theme colour.
            if (musicSet.getId() == -6) {
                titleText.setText(MusicUtil.highlightText(FileNames.getFileName(musicSet.getName()), adapter.getFilterText(), attributes.getThemeColor()));
                artistText.setText(MusicUtil.highlightText(musicSet.getName(), adapter.getFilterText(), attributes.getThemeColor()));
            } else {
                titleText.setText(MusicUtil.highlightText(musicSet.getName(), adapter.getFilterText(), attributes.getThemeColor()));
                artistText.setText(BackupTextFormatter.getDescription(musicSet));
            }
        }

        @Override
        public void refreshView() {
        }

        @Override
        public void bindData(Object o) {
            bindSet((MusicSet) o);
        }
    }
}
