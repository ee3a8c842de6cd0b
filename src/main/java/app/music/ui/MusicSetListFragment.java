/*
 * Lists one kind of music set as a single expanded group inside the shared group list: albums,
 * artists, folders, or playlists for any other id. setId comes from the arguments before the base
 * setup runs, and loadData builds the group that onDataLoaded puts in the adapter. Tapping a set
 * opens its screen; tapping its menu opens the edit dialog.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import adapter.GroupItem;
import adapter.ItemGroup;
import adapter.MusicSetItem;

import base.BaseGroupFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;

import data.MusicDataManager;

import app.billing.UiHelper;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSetListFragment extends BaseGroupFragment {
    /**
     * Which kind of set to list; it defaults to MusicSet.ALBUM when there are no arguments or no
     * value.
     */
    private int setId;

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Object loadData(Object param) {
        ItemGroup group;
        ArrayList<MusicSet> list;
        if (setId == MusicSet.ALBUM) {
            group = new ItemGroup(R.string.albums);
            list = MusicDataManager.getInstance().getMusicSets(MusicSet.ALBUM);
        } else if (setId == MusicSet.ARTIST) {
            group = new ItemGroup(R.string.artist);
            list = MusicDataManager.getInstance().getMusicSets(MusicSet.ARTIST);
        } else if (setId == MusicSet.FOLDER) {
            group = new ItemGroup(R.string.folder);
            list = MusicDataManager.getInstance().getMusicSets(MusicSet.FOLDER);
        } else {
            group = new ItemGroup(R.string.playlists);
            list = MusicDataManager.getInstance().getPlaylists(true);
        }
        group.setMusicSets(list);
        group.setExpanded(true);
        return group;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle)
            setId = bundle.getInt("setId", MusicSet.ALBUM);
        else
            setId = MusicSet.ALBUM;
        // setId is assigned before the base class setup so it is already in place for anything
        // that setup starts.
        super.onViewCreated(view, inflater, savedInstanceState);
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        loadingView.setLoading(false);
        // The single group is wrapped in a one-item list because the adapter takes a list of
        // groups.
        List<ItemGroup> list = new ArrayList<ItemGroup>(1);
        list.add((ItemGroup) result);
        adapter.setGroups(list);
        // A keyword set before the data arrived is applied now and cleared, so it is used only
        // once.
        if (null != pendingKeyword) {
            adapter.setKeyword(pendingKeyword);
            pendingKeyword = null;
        }
        dataLoaded = true;
        onDataLoaded();
    }


    @Override
    public void onItemClick(View view, GroupItem item) {
        // onBeforeItemClick runs first; then the menu button opens the edit dialog and any other
        // view opens the set's screen.
        onBeforeItemClick();
        MusicSet set = ((MusicSetItem) item).getMusicSet();
        if (view.getId() == R.id.music_item_menu) {
            UiHelper.showSetEditDialog(activity, set);
        } else {
            ActivityAlbumMusic.start(activity, set);
        }
    }
}
