package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import adapter.FileListAdapter;
import folder.FileEntry;
import folder.FolderEntry;
import lyric.LyricLoader;

/**
 * The rows of ActivityLrcBrowse. A folder tap remembers the scroll place for its depth and opens
 * it; a file tap makes it the song's lyric and closes the screen.
 */
class LrcFileAdapter extends FileListAdapter {

    LrcFileAdapter(ActivityLrcBrowse activity, LayoutInflater inflater) {
        super(inflater);
        setOnItemClickListener((entry, view, position) -> {
            if (entry.isFolder()) {
                int first = activity.layoutManager.findFirstVisibleItemPosition();
                View top = activity.layoutManager.findViewByPosition(first);
                activity.scrollPositions.put(activity.folderBrowser.getCurrentFolder().getDepth(),
                        new ScrollPosition(first, top == null ? 0 : top.getTop()));
                activity.folderBrowser.open((FolderEntry) entry);
                activity.refreshDirectory();
            } else {
                LyricLoader.setLyricPath(activity.music, entry.getPath());
                activity.finish();
            }
        });
    }

    void setFiles(List<FileEntry> files) {
        setItems(files);
    }
}
