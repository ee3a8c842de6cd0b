package util;

import app.music.folder.FolderNode;

/**
 * Told when a folder's subfolders have been loaded.
 */
public interface OnFolderLoadedListener {
    void onFolderLoaded(FolderNode folderNode);
}
