/*
 * Builds a grouped list of songs, albums, artists, folders and playlists, each filled from
 * MusicDataManager. loadData() passes a snapshot of the adapter's current groups into
 * loadData(Object), so the rebuilt songs group keeps its expanded state while every other group
 * starts expanded. onDataLoaded puts the new groups in the adapter and applies any pending
 * keyword. Taps play a song with a queue taken from the songs group or open a set, menu taps open
 * dialogs, and tab changes are passed to a parent SearchFragment.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import adapter.GroupAdapter;
import adapter.GroupItem;
import adapter.ItemGroup;
import adapter.MusicItem;
import adapter.MusicSetItem;

import base.BaseGroupFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.ListUtil;

import data.MusicDataManager;

import decoration.SpaceItemDecoration;

import app.billing.UiHelper;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;

import app.dialog.builder.MusicPreferences;

public class MusicTabFragment extends BaseGroupFragment {

    public static MusicTabFragment newInstance() {
        return new MusicTabFragment();
    }

    @Override
    protected void loadData() {
        // A new list holds the snapshot, so the task gets an empty list on the first load, never
        // null, which is what loadData(Object) requires.
        List<ItemGroup> list = new ArrayList<ItemGroup>();
        if (adapter.getGroupCount() > 0) {
            list.addAll(adapter.getGroups());
        }
        super.executeTask(list);
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }


    @Override
    protected Object loadData(Object param) {
        // param must be a non-null list. It is empty on the first load.
        List<ItemGroup> oldHeaderList = (List<ItemGroup>) param;
        List<ItemGroup> list = new ArrayList<ItemGroup>(4);
        ItemGroup songsGroup = new ItemGroup(R.string.songs);
        songsGroup.setMusics(MusicDataManager.getInstance().getMusicList(musicSet));
        // keep the songs group's previous expanded state across reloads
        boolean expand;
        if (oldHeaderList.size() > 0) {
            // Index 0 is always the songs group, because each build adds it first.
            expand = oldHeaderList.get(0).isExpanded();
        } else {
            expand = true;
        }
        songsGroup.setExpanded(expand);
        list.add(songsGroup);

        ArrayList<MusicSet> albums = MusicDataManager.getInstance().getMusicSets(MusicSet.ALBUM);
        ItemGroup albumsGroup = new ItemGroup(R.string.albums);
        albumsGroup.setMusicSets(albums);
        // Every group except songs is expanded on each reload, whatever its state was before.
        albumsGroup.setExpanded(true);
        list.add(albumsGroup);

        ArrayList<MusicSet> artists = MusicDataManager.getInstance().getMusicSets(MusicSet.ARTIST);
        ItemGroup artistsGroup = new ItemGroup(R.string.artists);
        artistsGroup.setMusicSets(artists);
        artistsGroup.setExpanded(true);
        list.add(artistsGroup);

        ArrayList<MusicSet> folders = MusicDataManager.getInstance().getMusicSets(MusicSet.FOLDER);
        ItemGroup foldersGroup = new ItemGroup(R.string.folders);
        foldersGroup.setMusicSets(folders);
        foldersGroup.setExpanded(true);
        list.add(foldersGroup);

        ArrayList<MusicSet> playlists = MusicDataManager.getInstance().getPlaylists(true);
        ItemGroup playlistsGroup = new ItemGroup(R.string.playlists);
        playlistsGroup.setMusicSets(playlists);
        playlistsGroup.setExpanded(true);
        list.add(playlistsGroup);
        return list;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewCreated(view, inflater, savedInstanceState);
        // The 8 dp gap is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(activity, 8.0f)));
    }

    // Returns the songs of the first group as a play queue, or null if it holds no songs.
    private List getPlayableMusics(GroupAdapter baseAdapter, boolean shuffle) {
        List<ItemGroup> headers = baseAdapter.getGroups();
        if (ListUtil.getSize(headers) == 0)
            return null;
        // Shuffle uses every song in the group, while normal play uses only the items now visible.
        List<GroupItem> musics = shuffle ? headers.get(0).getAllItems() : headers.get(0).getVisibleItems();
        if (ListUtil.getSize(musics) == 0)
            return null;
        // Only the first item's type is checked; a group that does not start with a MusicItem
        // yields no queue.
        Object music = musics.get(0);
        if (!(music instanceof MusicItem))
            return null;
        return ListUtil.map(musics, item -> ((MusicItem) item).getMusic());
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        loadingView.setLoading(false);
        // The result is the list built by loadData(Object), in the order songs, albums, artists,
        // folders, playlists.
        adapter.setGroups((List<ItemGroup>) result);
        if (null != pendingKeyword) {
            adapter.setKeyword(pendingKeyword);
            pendingKeyword = null;
        }
        dataLoaded = true;
        onDataLoaded();
    }

    // Maps the group title to the parent's tab index.
    @Override
    public void onTabChanged(int title) {
        // Titles not listed keep position 1, the same as songs; for example, R.string.folders maps
        // to 4. The index is used only when the parent is a SearchFragment.
        int position = 1;
        if (title == R.string.songs)
            position = 1;
        else if (title == R.string.albums)
            position = 2;
        else if (title == R.string.artists)
            position = 3;
        else if (title == R.string.folders)
            position = 4;
        else if (title == R.string.playlists)
            position = 5;
        Fragment fragment = getParentFragment();
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).selectTab(position);
        }
    }

    @Override
    public void onItemClick(View view, GroupItem item) {
        onBeforeItemClick();
        if (item.isMusic()) {
            Music music = ((MusicItem) item).getMusic();
            if (view.getId() == R.id.music_item_menu) {
                UiHelper.showMusicSetDialog(activity, musicSet, music);
            } else {
                int methodForSearching = MusicPreferences.getInstance().getQueueForSearching();
                // A queue preference of 1 means shuffle, which picks the whole songs group; any
                // other value uses the visible items. The queue may be null when the first group
                // has no songs.
                boolean shuffle = methodForSearching == 1;
                List musicList = getPlayableMusics(adapter, shuffle);
                AudioController.getInstance().playMusic(musicList, music, 2);
            }
        } else {
            // Any item that is not a song is treated as a set item.
            MusicSet set = ((MusicSetItem) item).getMusicSet();
            if (view.getId() == R.id.music_item_menu) {
                UiHelper.showSetEditDialog(activity, set);
            } else {
                ActivityAlbumMusic.start(activity, set);
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row instead of finding the rows that changed.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }
}
