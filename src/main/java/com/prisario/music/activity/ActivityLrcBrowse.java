/*
 * Lets the user walk the folder tree through FolderBrowser, showing the current path and its
 * files, for the Music passed in the intent. Every folder change goes through refreshDirectory so
 * the path label and the list stay in step. Going back moves to the parent folder and restores the
 * list position stored under the new folder's depth in scrollPositions. Only when there is no
 * parent does back close the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.FolderBrowser;
import com.prisario.music.entity.Music;
import skin.SkinAttributes;
import com.prisario.music.view.recycle.MusicRecyclerView;
import util.DebugConfig;
import util.StatusBarUtil;

import free.mediaplayer.mp3.audio.music.R;

public class ActivityLrcBrowse extends BaseActivity {

    private TextView dirText;
    MusicRecyclerView recyclerView;
    private LrcFileAdapter fileAdapter;
    LinearLayoutManager layoutManager;
    FolderBrowser folderBrowser;
    Music music;
    /**
     * Maps folder depth to ScrollPosition; entries are read and removed on back.
     */
    SparseArray scrollPositions = new SparseArray();

    /**
     * Call after any change to the current folder; both the label and the file list come from it.
     */
    final void refreshDirectory() {
        dirText.setText(folderBrowser.getCurrentFolder().getPath());
        fileAdapter.setFiles(folderBrowser.getFiles());
    }

    /**
     * The extra key must match the one initData reads.
     */
    public static void start(Context context, Music outtaMusic) {
        Intent intent = new Intent(context, ActivityLrcBrowse.class);
        intent.putExtra("KEY_MUSIC", outtaMusic);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    public void goUp() {
        // The result of backToParent is ignored, so the list is refreshed even when there is no
        // parent.
        folderBrowser.backToParent(folderBrowser.getCurrentFolder());
        refreshDirectory();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new LrcBrowseBackClickListener(this));

        folderBrowser = new FolderBrowser(getApplicationContext());

        dirText = findViewById(R.id.lrc_browser_dir);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        fileAdapter = new LrcFileAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(fileAdapter);
        refreshDirectory();
    }

    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // Returns true only when no Music extra was supplied; a null intent leaves music null.
        return music == null;
    }

    @Override
    public void onBackPressed() {
        // backToParent returns true when it moved up a level. Otherwise the default back handling
        // runs.
        if (folderBrowser.backToParent(folderBrowser.getCurrentFolder())) {
            refreshDirectory();
            int size = folderBrowser.getCurrentFolder().getDepth();
            if (DebugConfig.DEBUG) {
                Log.e("ActivityBrowser", "back depth : " + size);
            }
            // restore the list position saved for this depth
            ScrollPosition q = (ScrollPosition) scrollPositions.get(size, null);
            // The entry is deleted so a later visit to the same depth does not reuse an old
            // position.
            scrollPositions.delete(size);
            if (q != null) {
                layoutManager.scrollToPositionWithOffset(q.position, q.offset);
            }
            return;
        }
        super.onBackPressed();
    }
}
