package folder;

import java.util.List;

/**
 * A folder of a FolderNavigator. Its children are listed by the navigator before it is shown;
 * null until then.
 */
public class FolderEntry extends FileEntry {
    private List<FileEntry> children;
    private int image;

    public FolderEntry(FolderEntry parent) {
        super(parent);
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /** The top folder has no parent. */
    public boolean isRoot() {
        return getParent() == null;
    }

    /** How many folders lie above it: 0 for the top folder. */
    public int getDepth() {
        return isRoot() ? 0 : getParent().getDepth() + 1;
    }

    public List<FileEntry> getChildren() {
        return children;
    }

    void setChildren(List<FileEntry> children) {
        this.children = children;
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /** A drawable of its own, or 0 for the default folder image. */
    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
