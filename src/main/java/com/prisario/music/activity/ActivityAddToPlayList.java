/*
 * Lets the user choose a playlist for a list of songs. Each static starter puts the songs into
 * ArgsStore under key_music_items and then launches the activity. initView takes the list back out
 * and starts PlayListLoadTask to fill PlayListAdapter. onSaveInstanceState puts the list back, so
 * a recreated activity finds it again.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import util.ViewUtil;

import free.mediaplayer.mp3.audio.music.R;
import app.util.ArgsStore;
import data.MusicDataManager;
import util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddToPlayList extends BaseActivity {

    PlayListAdapter adapter;
    List musicList;

    public static void startWithMusic(Context context, Music music) {
        // A single song is wrapped in a one-element list, so every starter hands over the same
        // shape.
        List list = new ArrayList<>(1);
        list.add(music);
        ArgsStore.put("key_music_items", list);
        AndroidUtil.start(context, ActivityAddToPlayList.class);
    }

    public static void startWithMusicSet(Context context, MusicSet musicSet) {
        // The songs are looked up from MusicDataManager when the activity is launched, not when it
        // is shown.
        ArgsStore.put("key_music_items", MusicDataManager.getInstance().getMusicList(musicSet));
        AndroidUtil.start(context, ActivityAddToPlayList.class);
    }

    public static void startWithMusics(Context context, List list) {
        ArgsStore.put("key_music_items", list);
        AndroidUtil.start(context, ActivityAddToPlayList.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ViewUtil.fitStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new AddToPlayListBackListener(this));
        toolbar.inflateMenu(R.menu.add_menu);
        toolbar.setOnMenuItemClickListener(new AddToPlayListMenuListener(this));

        // If nothing was stored, musicList stays null.
        Object value = ArgsStore.get("key_music_items", true);
        if (value != null) {
            this.musicList = (List) value;
        }

        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PlayListAdapter(this, this);
        recyclerView.setAdapter(adapter);
        onMusicListChanged();
    }

    @Override
    public void onMusicListChanged() {
        // Each call starts a new PlayListLoadTask.
        CommonUtils.execute(new PlayListLoadTask(this));
    }

    public void goBack() {
        onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Putting the list back under the same key lets initView restore it after recreation.
        ArgsStore.put("key_music_items", this.musicList);
    }
}
