package folder;

/** Told each time a FolderNavigator shows another folder. */
public interface OnFolderChangedListener {

    /** isChildFolder is true when the folder was reached by going back from one of its children. */
    void onFolderChanged(FolderEntry currFolder, boolean isChildFolder);
}
