package app.download;

/**
 * Told on the main thread about downloads, each named by its URL. Finish status: 0 succeeded,
 * 1 failed, 2 no network.
 */
public interface DownloadListener {

    void onDownloadStart(String name);

    void onDownloadProgress(String name, long downloadSize, long totalSize);

    void onDownloadFinish(String name, int status);
}
