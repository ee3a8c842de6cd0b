/*
 * Runs the library scan screen. initView binds three filter switches to MusicPreferences, a folder
 * line that opens ScanSettingActivity, and a start button. onActivityResult replaces the folder
 * choice. startScan hands a copy of the folders to BaseActivity.executeTask, whose loadData runs
 * MusicUtil.scan in the background and whose onDataLoaded shows the count and tells
 * AudioController that the queue changed.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;
import util.StatusBarUtil;

/**
 * Scans the device's music into the library: the duration, size and ringtone filters of
 * MusicPreferences, an optional choice of folders (ScanSettingActivity), then MusicUtil.scan off
 * the main thread and the number of songs it found.
 */
public class ScanMusicActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code checked in onActivityResult to pick out the folder picker's reply.
     */
    private static final int REQUEST_FOLDERS = 1;
    /** Folders to scan; empty scans every folder. */
    private final ArrayList<String> folders = new ArrayList<>();
    private TextView folderText;
    private TextView stateText;
    private View startButton;

    /** With autoStart the scan begins at once; else the filters are shown first. */
    public static void start(Context context, boolean autoStart) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.putExtra("autoStart", autoStart);
        // A non-Activity context, such as a service or the application, can only start an activity
        // in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Activity activity, boolean autoStart) {
        start(activity, autoStart);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        MusicPreferences prefs = MusicPreferences.getInstance();
        // Each switch starts from the stored preference, and onCheckedChanged writes each later
        // change back.
        bindFilter(R.id.scan_ignore_duration, prefs.isIgnore60secondsMusic());
        bindFilter(R.id.scan_ignore_size, prefs.isIgnore50KMusic());
        bindFilter(R.id.scan_ignore_ringtone, prefs.isIgnoreRingtone());
        folderText = findViewById(R.id.scan_folder);
        folderText.setOnClickListener(this);
        stateText = findViewById(R.id.scan_state);
        startButton = findViewById(R.id.scan_start);
        startButton.setOnClickListener(this);
        updateFolderText();
        // Runs only on first creation: a screen recreated after rotation has a savedInstanceState
        // and does not scan again. With autoStart the folders list is still empty at this point,
        // so every folder is scanned.
        if (savedInstanceState == null && getIntent().getBooleanExtra("autoStart", false)) {
            startScan();
        }
    }

    private void bindFilter(int id, boolean checked) {
        CompoundButton button = findViewById(id);
        // The checked state is set before the listener, so the initial state is not written back
        // to the preferences.
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        MusicPreferences prefs = MusicPreferences.getInstance();
        int id = button.getId();
        if (id == R.id.scan_ignore_duration) {
            prefs.setIgnore60secondsMusic(checked);
        } else if (id == R.id.scan_ignore_size) {
            prefs.setIgnore50KMusic(checked);
        } else if (id == R.id.scan_ignore_ringtone) {
            prefs.setIgnoreRingtone(checked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_folder) {
            ScanSettingActivity.startForResult(this, folders, REQUEST_FOLDERS);
        } else if (v.getId() == R.id.scan_start) {
            startScan();
        }
    }

    /** One scan at a time: the button stays off until the result is in. */
    private void startScan() {
        startButton.setEnabled(false);
        stateText.setText(R.string.scanning);
        // Passes a copy, so a folder choice changed during the scan does not alter the list that
        // MusicUtil.scan is reading.
        executeTask(new ArrayList<>(folders));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object loadData(Object param) {
        // param is the list that startScan passed; the returned count is read as an Integer in
        // onDataLoaded.
        return MusicUtil.scan(this, (List<String>) param);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Reached only for the newest executeTask call while the screen is alive, so the button is
        // enabled once for each delivered scan.
        startButton.setEnabled(true);
        stateText.setText(getString(R.string.scan_result, (Integer) result));
        // The library screens and the queue reload the changed songs.
        AudioController.getInstance().notifyQueueUpdated();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            // A reply with no paths leaves the list empty, which brings back the all-folders scan.
            folders.clear();
            if (paths != null) {
                folders.addAll(paths);
            }
            updateFolderText();
        }
    }

    private void updateFolderText() {
        // Example: folders [a, b] show as two lines, a and b; an empty list shows
        // scan_all_folders.
        folderText.setText(folders.isEmpty() ? getString(R.string.scan_all_folders) : TextUtils.join("\n", folders));
    }
}
