/*
 * Lists the songs of the inherited musicSet as one section with a header, using the loading,
 * adapter and empty-state machinery of BaseListFragment. loadData builds the section, and
 * onDataLoaded installs it, applies any pending title and marks the list loaded. A tap on a song
 * plays it within the listed songs, and a tap on its menu button opens the set dialog for that
 * song.
 */
package app.music.ui;

import android.view.View;

import com.prisario.music.entity.Music;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.billing.UiHelper;
import app.dialog.builder.MusicPreferences;

import data.MusicDataManager;

import base.BaseListFragment;

import section.ListItem;
import section.Section;
import section.SectionAdapter;
import section.SongItem;

import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class SongListFragment extends BaseListFragment {

    public static SongListFragment newInstance() {
        return new SongListFragment();
    }

    @Override
    protected Object loadData(Object param) {
        // The whole result is a single section with its header shown, filled with the songs of
        // musicSet.
        Section section = new Section(R.string.songs);
        section.setItems(MusicDataManager.getInstance().getMusicList(musicSet));
        section.setShowHeader(true);
        return section;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        emptyState.setProgressVisible(false);

        List sections = new ArrayList(1);
        sections.add((Section) result);
        adapter.setSections(sections);

        // A title set before the data arrived is applied once and then cleared.
        if (pendingTitle != null) {
            adapter.setTitle(pendingTitle);
            pendingTitle = null;
        }
        // loaded is set before updateContent runs so that it sees the list as loaded.
        loaded = true;
        updateContent();
    }

    @Override
    public void onMusicChanged(Music music) {
        // Every row is rebound when the track changes.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /**
     * Returns null when there is no section, the chosen items are empty, or the first item is not
     * a SongItem; otherwise it maps each item to its Music, with onlyPlayable choosing
     * getPlayableItems over getAllItems.
     */
    private List findPlayableSongs(SectionAdapter adapter, boolean onlyPlayable) {
        List sections = adapter.getSections();
        if (ListUtil.getSize(sections) == 0) return null;
        Section section = (Section) sections.get(0);

        List items = onlyPlayable ? section.getPlayableItems() : section.getAllItems();
        if (ListUtil.getSize(items) == 0) return null;

        Object first = items.get(0);
        if (!(first instanceof SongItem)) return null;

        return ListUtil.map(items, item -> ((SongItem) item).getMusic());
    }

    @Override
    public void onItemClick(View view, ListItem item) {
        dismissPopups();
        if (!item.isSongItem()) return;

        Music music = ((SongItem) item).getMusic();
        if (view.getId() == R.id.music_item_menu) {
            UiHelper.showMusicSetDialog(context, musicSet, music);
        } else {
            // A queue mode of 1 limits the queue to playable songs; otherwise all songs are
            // passed, and the list may be null when nothing qualifies.
            int queueMode = MusicPreferences.getInstance().getQueueForSearching();
            List songs = findPlayableSongs(adapter, queueMode == 1);
            AudioController.getInstance().playMusicInListAt(songs, music, 2);
        }
    }
}
