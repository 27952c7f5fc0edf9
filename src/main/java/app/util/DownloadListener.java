/*
 * Callbacks for a download's start, progress counts, result and stop.
 */
package app.util;

public interface DownloadListener {
    void onStart();
    void onProgress(int current, int total);
    void onResult(boolean success);
    void onStopped();
}
