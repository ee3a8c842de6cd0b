/*
 * Base entry of the navigator's tree, holding its parent folder, a name and a path. isFolder is
 * false here and FolderEntry overrides it; isDirectory only forwards to isFolder.
 */
package folder;

/** One file or folder shown by a FolderNavigator. */
public class FileEntry {
    private final FolderEntry parent;
    private String name;
    private String path;

    public FileEntry(FolderEntry parent) {
        this.parent = parent;
    }

    public FolderEntry getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFolder() {
        return false;
    }

    public boolean isDirectory() {
        return isFolder();
    }
}
