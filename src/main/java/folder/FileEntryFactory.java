package folder;

import java.io.File;

/** Decides which files of a folder a FolderNavigator shows, and how. */
public abstract class FileEntryFactory {

    /** The entry for file inside parent, or null to leave the file out. */
    public abstract FileEntry createFolder(FolderEntry parent, File file);
}
