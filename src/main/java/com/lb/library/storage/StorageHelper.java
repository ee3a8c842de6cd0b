/*
 * Lists mounted storage volume paths and keeps them in a static cache that a media broadcast
 * receiver empties. Callers add StorageListeners with register. The first listener also registers
 * the receiver on the application, and removing the last one unregisters it. getMountedVolumes
 * serves the cache only while that receiver exists; otherwise it rescans StorageManager through
 * reflection. On each broadcast the receiver clears the cache before notifying listeners, so a
 * listener that asks for volumes gets a fresh scan.
 */
package com.lb.library.storage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import storage.StorageListener;

import util.ActivityLauncher;
import util.DebugConfig;

public abstract class StorageHelper {
    /**
     * Last scan result, with the primary external storage path first; empty means the next call
     * rescans.
     */
    private static final List<String> cachedVolumes = new ArrayList<>(2);
    private static StorageBroadcastReceiver receiver;
    private static List<StorageListener> callbacks = new ArrayList<StorageListener>();

    public static void register(StorageListener callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        } else {
            return;
        }
        if (receiver == null) {
            Application application = com.lb.library.AppManager.getInstance().getApplication();
            // Without an application the callback stays listed but no receiver is created, so the
            // cache is not served and a later register tries again.
            if (application == null) {
                return;
            }
            receiver = new StorageBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media broadcasts carry a file: URI, and a filter with no data scheme would not match
            // intents that have data.
            filter.addDataScheme(ContentResolver.SCHEME_FILE);
            ActivityLauncher.registerReceiver(application, receiver, filter, true);
        }
    }


    /**
     * 枚举外置内存
     */
    public static List<String> getMountedVolumes(Context context) {
        List<String> cachedVolumes = StorageHelper.cachedVolumes;
        // The cache is used only while the receiver is registered, because only the receiver
        // clears it on storage changes; a copy is returned so callers cannot alter it.
        if (!cachedVolumes.isEmpty() && receiver != null) {
            return new ArrayList<>(cachedVolumes);
        }

        List<String> paths = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // getVolumePaths and getVolumeState are reached by reflection; any failure is logged and
        // the result falls back to the external storage path alone.
        try {
            //获取StorageManager中的 getVolumePaths
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            //执行方法
            String[] volumePaths = (String[]) getVolumePaths.invoke(storageManager);
            if (volumePaths != null) {
                Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                for (String volumePath : volumePaths) {
                    String state = (String) getVolumeState.invoke(storageManager, volumePath);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        paths.add(volumePath);
                    }
                }
            }
        } catch (Exception e) {
            DebugConfig.logError("FileUtil", e);
        }

        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (paths.isEmpty()) {
            paths.add(externalPath);
        } else {
            // Puts the primary path first without a duplicate: a scan of [A, P], where P is the
            // external path, becomes [P, A].
            paths.remove(externalPath);
            paths.add(0, externalPath);
        }

        cachedVolumes.clear();
        cachedVolumes.addAll(paths);
        return paths;
    }

    public static void unregister(StorageListener callback) {
        if (callbacks.remove(callback)) {
            if (callbacks.size() == 0 && receiver != null) {
                Context context = com.lb.library.AppManager.getInstance().getApplication();
                if (context == null) {
                    return;
                }
                // Unregistering on the application matches where register set the receiver up;
                // nulling it lets the next register build a new one and stops the cache being
                // served.
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    public static class StorageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            cachedVolumes.clear();
            for (StorageListener callback : callbacks) {
                callback.onStorageChanged();
            }
        }
    }

}
