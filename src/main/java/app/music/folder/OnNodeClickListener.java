/*
 * Callback for a click on a tree node, receiving the node and the clicked view.
 */
package app.music.folder;

import android.view.View;

public interface OnNodeClickListener {
    void onNodeClick(FileNode fileNode, View view);
}
