package storage;

import android.content.Context;

import com.lb.library.AppManager;
import com.lb.library.storage.StorageHelper;

/**
 * Keeps the app's list of mounted storage volumes current: refresh re-reads it (into StorageHelper's
 * cache), for example after the storage permission was granted, when the volumes could not be read
 * before.
 */
public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Context context = AppManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        // Re-reads the volumes into StorageHelper's cache, which the folder screens read.
        StorageHelper.getMountedVolumes(context);
    }
}
