/*
 * Holds the download listeners and relays the start, progress and finish events that
 * ThemeDownloader reports from its worker thread. Each event is posted through MainHandler and
 * handed to every listener registered when the posted task runs.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.MainHandler;

/**
 * Registry of the download listeners; events are passed to every listener on the main thread.
 */
public class DownloadManager {
    /**
     * A copy-on-write list lets listeners be added or removed from any thread while a delivery
     * loop is running.
     */
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(DownloadListener listener) {
        // The contains check keeps a listener from being registered twice and so hearing each
        // event twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    static void notifyStart(String name) {
        MainHandler.getInstance().post(() -> {
            // The list is read when the posted task runs, so a listener added after the post but
            // before it runs still hears the event.
            for (DownloadListener l : new ArrayList<>(listeners)) l.onDownloadStart(name);
        });
    }

    static void notifyProgress(String name, long size, long total) {
        MainHandler.getInstance().post(() -> {
            for (DownloadListener l : new ArrayList<>(listeners)) l.onDownloadProgress(name, size, total);
        });
    }

    static void notifyFinish(String name, int status) {
        MainHandler.getInstance().post(() -> {
            for (DownloadListener l : new ArrayList<>(listeners)) l.onDownloadFinish(name, status);
        });
    }
}
