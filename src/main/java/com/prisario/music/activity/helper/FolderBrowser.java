package com.prisario.music.activity.helper;

import android.content.Context;

import java.io.File;
import java.util.List;

import folder.FileEntry;
import folder.FileEntryFactory;
import folder.FolderEntry;
import folder.FolderNavigator;

/**
 * A FolderNavigator over the storage's folders and .lrc files that lists on the calling thread,
 * so a folder is shown as soon as it is opened. It starts at the storage's top folder.
 */
public class FolderBrowser extends FolderNavigator {

    public FolderBrowser(Context context) {
        super(new FileEntryFactory() {
            @Override
            public FileEntry createFolder(FolderEntry parent, File file) {
                if (file.isHidden() || !file.isDirectory() && !file.getName().toLowerCase().endsWith(".lrc")) {
                    return null;
                }
                FileEntry entry = file.isDirectory() ? new FolderEntry(parent) : new FileEntry(parent);
                entry.setName(file.getName());
                entry.setPath(file.getAbsolutePath());
                return entry;
            }
        });
        open(createRoot());
    }

    public void open(FolderEntry folder) {
        list(folder);
        current = folder;
    }

    /** The entries of the folder shown now. */
    public List<FileEntry> getFiles() {
        return current.getChildren();
    }

    /** Lists the folder shown now again. */
    public void refresh() {
        list(current);
    }

    /** Opens folder's parent; false when folder is the top one. */
    public boolean backToParent(FolderEntry folder) {
        if (folder.isRoot()) {
            return false;
        }
        open(folder.getParent());
        return true;
    }
}
