/*
 * Opened by open for one song or by openForSet for a set, the screen reads whichever extra was
 * given in initView, loads the songs in loadData, fills the fields in onDataLoaded and writes them
 * back in save. The songs list is shared between steps: onDataLoaded sets it, and save hands it to
 * a background runner. That runner changes each song, stores the list through MusicDataManager,
 * passes it to AudioController and then closes the screen on the UI thread with RESULT_OK.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.AudioController;
import app.dialog.builder.ThemeUtil;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import util.EditTextStyle;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Edits the tags shown in MusicDetailDialog (title, artist, album, genre) of one song, or of every
 * song of an album, artist or genre set, and saves them to the app's database. A field left empty
 * keeps each song's own value; the title is offered only for one song.
 */
public class ActivityEditTags extends BaseActivity {
    /**
     * open and openForSet each put only one of the two extras, so whether set is null decides the
     * mode in every later step.
     */
    private Music music;
    private MusicSet set;
    /**
     * Starts as an empty list so it is never null before onDataLoaded replaces it.
     */
    private List<Music> songs = new ArrayList<>();
    private EditText titleEdit, artistEdit, albumEdit, genreEdit;

    public static void open(Context context, Music music) {
        context.startActivity(new Intent(context, ActivityEditTags.class).putExtra("music", music));
    }

    public static void openForSet(Context context, MusicSet set) {
        context.startActivity(new Intent(context, ActivityEditTags.class).putExtra("set", set));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        set = getIntent().getParcelableExtra("set");
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ThemeUtil.applyToolbar(toolbar);
        titleEdit = root.findViewById(R.id.edit_tags_title);
        artistEdit = root.findViewById(R.id.edit_tags_artist);
        albumEdit = root.findViewById(R.id.edit_tags_album);
        genreEdit = root.findViewById(R.id.edit_tags_genre);
        // The title row is hidden in set mode, which matches save: there the title field is
        // ignored.
        root.findViewById(R.id.edit_tags_title_layout).setVisibility(set == null ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.edit_tags_save).setOnClickListener(v -> save());
        loadData();
    }

    @Override
    protected Object loadData(Object param) {
        // onDataLoaded casts this return value to List<Music>. A single song is still wrapped in a
        // list, so both modes share the same filling and saving code.
        return set != null ? MusicDataManager.getInstance().getMusicList(set)
                : MusicDataManager.getInstance().loadMusicsFromList(Collections.singletonList(music));
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        songs = (List<Music>) result;
        // With no songs there is nothing to edit, so the screen shows a message and closes.
        if (songs.isEmpty()) {
            ToastUtil.show(this, R.string.list_is_empty);
            finish();
            return;
        }
        // Each field starts with the value all songs share; it stays empty where they differ.
        String title = songs.get(0).getTitle(), artist = songs.get(0).getArtist();
        String album = songs.get(0).getAlbum(), genre = songs.get(0).getGenres();
        // The loop includes the first song, which always matches itself. Once a field turns null
        // it stays null, unless the later songs also lack the value, because
        // TextUtils.equals(null, null) is true. Example: artists A, A, B give A, then A, then
        // null. The title is never compared, since it is shown only for one song.
        for (Music song : songs) {
            artist = TextUtils.equals(artist, song.getArtist()) ? artist : null;
            album = TextUtils.equals(album, song.getAlbum()) ? album : null;
            genre = TextUtils.equals(genre, song.getGenres()) ? genre : null;
        }
        titleEdit.setText(title);
        artistEdit.setText(artist);
        albumEdit.setText(album);
        genreEdit.setText(genre);
    }

    private void save() {
        // In set mode the title is "", which the isEmpty check below skips, so each song keeps its
        // own title.
        final String title = set == null ? EditTextStyle.getText(titleEdit, true) : "";
        final String artist = EditTextStyle.getText(artistEdit, true);
        final String album = EditTextStyle.getText(albumEdit, true);
        final String genre = EditTextStyle.getText(genreEdit, true);
        // Captured in a local so the background work uses the list as it was when save was tapped.
        final List<Music> list = songs;
        AsyncRunner.execute(() -> {
            for (Music song : list) {
                // Only non-empty fields overwrite; a field left empty keeps each song's current
                // value.
                if (!TextUtils.isEmpty(title)) song.setTitle(title);
                if (!TextUtils.isEmpty(artist)) song.setArtist(artist);
                if (!TextUtils.isEmpty(album)) song.setAlbum(album);
                if (!TextUtils.isEmpty(genre)) song.setGenres(genre);
            }
            // The database is written first. The same changed objects then go to AudioController,
            // and its listeners are told of the change.
            MusicDataManager.getInstance().updateMusics(list);
            AudioController.getInstance().updateMusics(list);
            AudioController.getInstance().notifyDataChanged();
            // The toast, the result and finish run back on the UI thread, after all the database
            // work is done.
            runOnUiThread(() -> {
                ToastUtil.show(ActivityEditTags.this, R.string.succeed);
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
