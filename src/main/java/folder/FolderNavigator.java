package folder;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.AsyncRunner;

/**
 * Walks the folders of the external storage. Folders are listed off the main thread, each with
 * its subfolders listed too (so a shown row knows whether it has children), and the listener hears
 * of the result on the attached activity's main thread.
 */
public class FolderNavigator {

    /** May stop a folder from opening (return true), e.g. one without subfolders. */
    public interface OpenFolderInterceptor {
        boolean intercept(FolderNavigator navigator, FolderEntry folder);
    }

    private final FileEntryFactory factory;
    private final Map<FolderEntry, int[]> scrollPositions = new HashMap<>();
    private OpenFolderInterceptor interceptor;
    private OnFolderChangedListener listener;
    private Activity activity;
    protected FolderEntry current;

    public FolderNavigator(FileEntryFactory factory) {
        this.factory = factory;
    }

    public void setOpenFolderInterceptor(OpenFolderInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setOnFolderChangedListener(OnFolderChangedListener listener) {
        this.listener = listener;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Opens the storage's top folder. */
    public void start() {
        show(createRoot(), false);
    }

    /** The storage's top folder, not yet listed. */
    protected static FolderEntry createRoot() {
        File top = Environment.getExternalStorageDirectory();
        FolderEntry root = new FolderEntry(null);
        root.setName(top.getName());
        root.setPath(top.getAbsolutePath());
        return root;
    }

    /**
     * Shows folder after asking the interceptor; back tells that it is the parent of the folder
     * shown so far.
     */
    public void openFolder(FolderEntry folder, boolean back) {
        if (interceptor != null && interceptor.intercept(this, folder)) {
            return;
        }
        show(folder, back);
    }

    private void show(final FolderEntry folder, final boolean back) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (folder.getChildren() == null || folder == current) {
                    list(folder);
                }
                for (FileEntry child : folder.getChildren()) {
                    if (child.isFolder() && ((FolderEntry) child).getChildren() == null) {
                        list((FolderEntry) child);
                    }
                }
                final Activity host = activity;
                if (host != null) {
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                current = folder;
                                if (listener != null) {
                                    listener.onFolderChanged(folder, back);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /** Lists folder's entries into it. */
    protected void list(FolderEntry folder) {
        List<FileEntry> children = new ArrayList<>();
        File[] files = new File(folder.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                FileEntry entry = factory.createFolder(folder, file);
                if (entry != null) {
                    children.add(entry);
                }
            }
        }
        Collections.sort(children, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
        folder.setChildren(children);
    }

    /** The folder shown now; opening it again lists it anew. */
    public FolderEntry getCurrentFolder() {
        return current;
    }

    /** Goes up one folder; false at the top. */
    public boolean goBack() {
        if (current == null || current.isRoot()) {
            return false;
        }
        show(current.getParent(), true);
        return true;
    }

    /** Remembers the list's scroll place in the folder shown now. */
    public void saveScrollPosition(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        scrollPositions.put(current, new int[]{position, first == null ? 0 : first.getTop()});
    }

    /** Scrolls back to the place saved in the folder shown now. */
    public void restoreScrollPosition(LinearLayoutManager layoutManager) {
        int[] saved = scrollPositions.remove(current);
        if (saved != null) {
            layoutManager.scrollToPositionWithOffset(saved[0], saved[1]);
        }
    }

    /** Drops the activity: a listing still running is not delivered. */
    public void release() {
        activity = null;
        scrollPositions.clear();
    }
}
