/*
 * Base of a folder tree node, holding a path, a display name, its parent folder and the chain of
 * names from the root down to this node. Nodes compare equal by path alone, through
 * StringUtil.equals, so two nodes with different names but the same path are equal.
 */
package app.music.folder;

import java.util.ArrayList;
import java.util.List;

import util.StringUtil;

public abstract class FileNode {
    private String path;
    private String name;
    private FolderNode parent;
    private final List<String> nameChain = new ArrayList<>();

    /**
     * Copies the parent's chain as it is now and appends a null placeholder for this node, which
     * setName replaces. A later rename of the parent does not reach this copy.
     */
    public FileNode(FolderNode parent) {
        this.parent = parent;
        if (parent != null) {
            nameChain.addAll(parent.getNameChain());
        }
        nameChain.add(name);
    }

    public FolderNode getParent() {
        return parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
        nameChain.set(nameChain.size() - 1, name);
    }

    public String getName() {
        return name;
    }

    public List<String> getNameChain() {
        return nameChain;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileNode)) {
            return false;
        }
        FileNode fileNode = (FileNode) obj;
        return StringUtil.equals(path, fileNode.path);
    }

    public abstract boolean isFolder();
}
