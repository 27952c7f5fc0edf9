package app.util;

/**
 * Callbacks for a download: start, progress, final result, or stop.
 */
public interface DownloadListener {
    void onStart();
    void onProgress(int length, int index);
    void onResult(boolean success);
    void onStopped();
}
