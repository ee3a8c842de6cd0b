package util;

import app.music.folder.FolderNode;

/**
 * Told when a folder's subfolders have been loaded; returns whether the listener took the result
 * (FolderTree does not look at it).
 */
public interface OnFolderLoadedListener {
    boolean onFolderLoaded(FolderNode folderNode);
}
