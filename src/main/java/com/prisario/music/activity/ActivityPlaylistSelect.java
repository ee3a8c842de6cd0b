/*
 * Adds a list of songs to playlists the user picks. Callers place the songs in ArgsStore under
 * key_select_music through start, which uses startActivityForResult only for a non-zero request
 * code. startWithSet first loads a set's songs on AsyncRunner and then starts from the main
 * thread. initView reads the songs and any saved selection back, and loadData tags sets that
 * already hold every song. Confirming writes the songs to the chosen sets off the UI thread, then
 * sets RESULT_OK and finishes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import app.audio.AudioController;

import skin.SkinAttributes;

import app.util.ArgsStore;
import util.DensityUtils;
import util.DrawableUtils;
import util.MainHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.adapter.AddToPlaylistAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Activity for selecting playlists to add music to.
 */
public class ActivityPlaylistSelect extends BaseActivity implements AddToPlaylistAdapter.SelectionListener {

    private final List musics = new ArrayList();
    private AddToPlaylistAdapter adapter;
    private View addButton;

    /**
     * Wraps one song in a list and starts without requesting a result.
     */
    public static void startWithMusic(Activity activity, Music music) {
        List list = new ArrayList(1);
        list.add(music);
        start(activity, list, 0);
    }

    public static void startWithSet(final Activity activity, MusicSet set) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList musicsOfSet = MusicDataManager.getInstance().getMusicList(set);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlaylistSelect.start(activity, musicsOfSet, 0);
                    }
                });
            }
        });
    }

    public static void start(Activity activity, List list, int requestCode) {
        ArgsStore.put("key_select_music", list);
        if (requestCode != 0) {
            activity.startActivityForResult(new Intent(activity, ActivityPlaylistSelect.class), requestCode);
        } else {
            activity.startActivity(new Intent(activity, ActivityPlaylistSelect.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ThemeUtil.applyToolbar(toolbar);

        // A null from the store leaves the song list empty, so confirming then only shows the
        // empty-songs toast.
        List argList = (List) ArgsStore.get("key_select_music", true);
        if (argList != null) {
            musics.clear();
            musics.addAll(argList);
        }

        MusicRecyclerView recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AddToPlaylistAdapter(getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        addButton = root.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(view -> addSelectedToPlaylists());

        // A selection saved by onSaveInstanceState is restored before the data loads.
        Object argSelected = ArgsStore.get("key_select_set", true);
        if (argSelected != null) {
            adapter.restoreSelection((Set) argSelected);
        }
        loadData();
    }

    /**
     * Checks the songs first and then the selection, each with its own toast. The selected sets
     * are copied, so later selection changes do not affect the background add.
     */
    private void addSelectedToPlaylists() {
        if (musics == null || musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        List selectedSets = new ArrayList(adapter.getSelected());
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean added = MusicDataManager.getInstance().addMusicsToSets(musics, selectedSets);
                // If the favourites set is among the targets, every added song gets status 1 and
                // AudioController receives the updated songs.
                if (selectedSets.contains(new MusicSet(MusicSet.FAVOURITE))) {
                    for (Music music : (List<Music>) musics) {
                        music.setStatus(1);
                    }
                    AudioController.getInstance().updateMusics(musics);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is set before finishing, so ActivityPlaylistEdit's
                        // onActivityResult sees RESULT_OK. The toast reports either success or
                        // that the lists already held the music, depending on the value returned
                        // by addMusicsToSets.
                        setResult(RESULT_OK, new Intent());
                        finish();
                        AudioController.getInstance().notifyQueueUpdated();
                        ToastUtil.show(ActivityPlaylistSelect.this,
                                added ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    @Override
    public void onSelectionChanged(int count) {
        // The add button is enabled only while at least one set is selected.
        ViewUtil.setEnabled(addButton, count != 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArgsStore.put("key_select_music", musics);
        // Songs and selection go back into ArgsStore under the keys that initView reads after
        // recreation.
        ArgsStore.put("key_select_set", adapter.getSelected());
    }

    @Override
    protected void onDataLoaded(Object loadId, Object data) {
        if (adapter != null) {
            adapter.setItems((List) data);
        }
    }

    @Override
    protected Object loadData(Object args) {
        // args is the copy made in reloadData. A set that already holds every song is tagged
        // "disabled". An empty song list passes containsAll for every set, so then all sets are
        // tagged.
        List musicList = (List) args;
        List musicSets = MusicDataManager.getInstance().getPlaylists(true);
        Iterator it = musicSets.iterator();
        while (it.hasNext()) {
            MusicSet set = (MusicSet) it.next();
            if (MusicDataManager.getInstance().getMusicList(set).containsAll(musicList)) {
                set.setTag("disabled");
            }
        }
        return musicSets;
    }

    @Override
    public boolean applySkin(SkinAttributes skin, Object tag, View view) {
        if ("buttonConfirm".equals(tag)) {
            // 30 dp is converted to pixels for the selector built with the accent color. Other
            // tags go to the base skinning.
            int dp30 = DensityUtils.dpToPx(view.getContext(), 30.0f);
            ViewUtil.setBackground(view, DrawableUtils.createSelector(
                    skin.getAccentColor(), 872415231, dp30));
            return true;
        }
        return super.applySkin(skin, tag, view);
    }

    public void refreshSet(MusicSet set) {
        // Null-checked because the adapter exists only after initView.
        if (adapter != null) {
            adapter.addSelection(set);
        }
    }

    @Override
    public void loadData() {
        // A copy of the songs is passed as args, so the load works on a snapshot rather than the
        // live list.
        executeTask(new ArrayList(musics));
    }
}
