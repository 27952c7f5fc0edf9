package app.util;

import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Downloads one file in equal blocks, one DownloadThread a block, into a file of the full length.
 * What each block holds is kept in a record beside the file (name + ".part") so that a later
 * download can go on from there; the record is removed once the file is complete.
 */
public class MultiThreadDownloader {

    public enum Result { FINISHED, STOPPED, FAILED }

    /** Progress of the whole file: bytes written so far of the total. */
    public interface ProgressListener {
        void onProgress(long downloaded, long total);
    }

    private final URL url;
    private final File file;
    private final File record;
    private final int total;
    private final int threadCount;
    private final ProgressListener progressListener;
    private final int[] blockDone;
    private DownloadThread[] threads;
    private long downloaded;
    private int ended;
    private boolean stopRequested;
    private boolean failed;

    public MultiThreadDownloader(URL url, File file, int total, int threadCount, ProgressListener listener) {
        this.url = url;
        this.file = file;
        this.record = new File(file.getPath() + ".part");
        this.total = total;
        this.threadCount = Math.max(1, Math.min(threadCount, total));
        this.progressListener = listener;
        this.blockDone = new int[this.threadCount + 1];
    }

    private int blockSize() {
        return (total + threadCount - 1) / threadCount;
    }

    /** The bytes of block index (1-based) that the download ends with. */
    private int blockLength(int index) {
        return Math.min(blockSize(), total - blockSize() * (index - 1));
    }

    private void readRecord() {
        if (!record.exists()) {
            return;
        }
        Properties done = new Properties();
        try (FileInputStream in = new FileInputStream(record)) {
            done.load(in);
            for (int i = 1; i <= threadCount; i++) {
                blockDone[i] = Math.max(0, Integer.parseInt(done.getProperty(String.valueOf(i), "0")));
            }
        } catch (Exception e) {
            AppLog.e("MultiThreadDownloader", "readRecord", e);
        }
    }

    private synchronized void writeRecord() {
        Properties done = new Properties();
        for (int i = 1; i <= threadCount; i++) {
            done.setProperty(String.valueOf(i), String.valueOf(blockDone[i]));
        }
        try (FileOutputStream out = new FileOutputStream(record)) {
            done.store(out, null);
        } catch (Exception e) {
            AppLog.e("MultiThreadDownloader", "writeRecord", e);
        }
    }

    /**
     * Runs the blocks and waits for all of them.
     *
     * @param resume go on from the record, else start afresh
     */
    public Result download(boolean resume) throws InterruptedException {
        if (resume) {
            readRecord();
        }
        synchronized (this) {
            downloaded = 0;
            threads = new DownloadThread[threadCount];
            for (int i = 1; i <= threadCount; i++) {
                downloaded += Math.min(blockDone[i], blockLength(i));
            }
        }
        for (int i = 1; i <= threadCount; i++) {
            if (blockDone[i] >= blockLength(i)) {
                ended++;
            } else {
                threads[i - 1] = new DownloadThread(this, url, file, blockSize(), blockDone[i], i);
            }
        }
        for (DownloadThread thread : threads) {
            if (thread != null) {
                thread.start();
            }
        }
        synchronized (this) {
            while (ended < threadCount) {
                wait();
            }
        }
        if (stopRequested || failed) {
            writeRecord();
            return stopRequested ? Result.STOPPED : Result.FAILED;
        }
        record.delete();
        return Result.FINISHED;
    }

    public synchronized void stop() {
        stopRequested = true;
        if (threads != null) {
            for (DownloadThread thread : threads) {
                if (thread != null) {
                    thread.requestStop();
                }
            }
        }
    }

    // DownloadThread's callbacks

    public synchronized void update(int index, int blockDownloaded) {
        blockDone[index] = blockDownloaded;
    }

    /** The workers report one at a time, so the progress only grows. */
    public synchronized void append(int bytes) {
        downloaded += bytes;
        progressListener.onProgress(downloaded, total);
    }

    public synchronized void onThreadStopped() {
        if (!stopRequested) {
            failed = true;
        }
        ended++;
        notifyAll();
    }

    public synchronized void onThreadFinished() {
        ended++;
        notifyAll();
    }
}
