/*
 * Runs downloads as a bound Android service. Clients use the binder to start, watch, query or
 * cancel a download keyed by its URL, and each accepted download gets a fresh uid, a provider
 * record and its own worker thread driving a DownloadTask. Progress reports update the shared
 * DownloadInfo, post callbacks to listeners on the main thread and refresh a per-download
 * notification. Every end of a download goes through onDownloadFinished or onDownloadStopped,
 * which notify listeners, drop the entry from downloadMap and stop the service once no download
 * remains. A connectivity receiver parks all active downloads in pausedMap when the network drops
 * or Wi-Fi gives way to mobile data, and restarts them when Wi-Fi returns.
 */
package com.zallemex.commonutils.downloader;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zallemex.commonutils.R;
import com.zallemex.commonutils.notification.NotificationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.AppLog;
import util.DownloadConfig;
import app.util.DownloadListener;
import app.util.DownloadService2;
import app.util.DownloadServiceCallback;
import util.DownloadTask;
import app.util.MarketUtil;
import app.util.NetInfoUtil;
import util.NotificationHelper;
import app.util.PermissionUtil;
import app.util.SizeUtil;

public class DownloadService extends Service {
    /**
     * Appended to a cache directory's absolute path in initDownloadDir, so it supplies both
     * separating slashes itself.
     */
    public static final String DOWNLOAD_DIR = "/Download/";
    private static final String TAG = DownloadService.class.getSimpleName();
    public static final String ACTION_START = "com.zallemex.commonutils.downloader.start";
    public static final String ACTION_STOP = "com.zallemex.commonutils.downloader.stop";
    /**
     * Added to a download's uid to form its notification id; posting and cancelling both use the
     * same sum, so the offset must stay the same on both sides.
     */
    private static final int NOTIFICATION_ID_OFFSET = 53;
    private NotificationHelper notificationManager = null;
    /**
     * Keyed by download URL, so a second download for a URL already present replaces the first
     * entry; once this map is empty the service stops itself.
     */
    private Map<String, DownloadInfo> downloadMap; // working downloads
    /**
     * Filled by pauseAllDownloads with the entries it stops and drained by resumePausedDownloads;
     * within this class only the connectivity receiver calls those two.
     */
    private Map<String, DownloadInfo> pausedMap; // paused downloads
    private DownloadConfig downloadConfig;
    private File downloadDir = null;
    /**
     * Source of uids for addDownload; it only grows, so a resumed download gets a new uid and
     * therefore a new notification id.
     */
    private int nextDownloadId = 0;
    /**
     * Holds the previous network state (2 Wi-Fi, 1 mobile, 0 none, -1 before any broadcast) so the
     * receiver acts only on transitions.
     */
    private int lastNetworkType = -1;
    private int networkType = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.i(TAG, "onCreate");
        // Runs before the rest so worker threads have a default directory; if it throws,
        // downloadDir stays null.
        initDownloadDir();
        try {
            if (notificationManager == null) {
                notificationManager = NotificationHelper.getInstance(this);
            }
            if (downloadMap == null) {
                // download threads and binder calls add, remove and read downloads at once
                downloadMap = Collections.synchronizedMap(new HashMap<String, DownloadInfo>());
            }
            if (pausedMap == null) {
                pausedMap = new HashMap<>();
            }
            if (downloadConfig == null) {
                downloadConfig = new DownloadConfig(this);
            }
            if (connectivityReceiver == null) {
                // A null argument deletes every row in the downloading table, so records left by
                // an earlier run are gone before new downloads insert theirs.
                deleteDownloadRecord(null); // 清理无效记录
                // 注册互联网状态监听器
                this.connectivityReceiver = createConnectivityReceiver();
                // Sits inside the try, so an exception earlier in the block leaves the receiver
                // null; onDestroy checks for that before unregistering.
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
            AppLog.e(TAG, "onCreate :: ", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.i(TAG, "onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.i(TAG, "onStartCommand");
        // A null intent or a missing action goes straight to the base class result, which is the
        // same value every path returns.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        if (intent.getAction() == null)
            return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();
        switch (action) {
            case ACTION_START:
                break;
            case ACTION_STOP:
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver connectivityReceiver;

    @Override
    public void onDestroy() {
        // Guarded because onCreate can fail before the receiver is created.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    /**
     * Picks the default save directory once: the external cache when write permission is held and
     * an external cache exists, otherwise the internal cache, each with DOWNLOAD_DIR appended; the
     * directory itself is only created later by the worker thread.
     */
    private void initDownloadDir() {
        if (downloadDir == null) {
            try {
                if (PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 外部存储是否存在
                    if (getExternalCacheDir() != null) {
                        downloadDir = new File(getExternalCacheDir().getAbsolutePath() + DOWNLOAD_DIR);
                    } else {
                        downloadDir = new File(getCacheDir().getAbsolutePath() + DOWNLOAD_DIR);
                    }
                } else {
                    downloadDir = new File(getCacheDir().getAbsolutePath() + DOWNLOAD_DIR);
                }
            } catch (Exception e) {
                AppLog.e(TAG, "initDownloadDir:", e);
            }
        }
    }

    /**
     * The anonymous Runnable holds the DownloadInfo together with a listener that DownloadTask
     * calls back, and these callbacks feed progress and the final outcome into this service.
     */
    private void startDownload(final DownloadInfo downloadInfo) {
        AppLog.i(TAG, "download:: " + downloadInfo.getUrl() + " :: " + downloadInfo.getUid());
        Thread thread = new Thread(new Runnable() {
            DownloadInfo info = downloadInfo;
            DownloadListener listener = new DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(boolean result) {
                    onDownloadFinished(result, info);
                }

                @Override
                public void onProgress(int cur, int max) {
                    // Float percentage, clamped below 100 until the last byte arrives. For cur 999
                    // and max 1000 it is 99.9, which casts to 99. Large counts lose precision as
                    // floats: cur 33554431 rounds to 33554432, equal to max, giving 100 before the
                    // end, and the clamp turns that into 99.
                    int currentProgress = (int) ((((float) cur / max)) * 100);
                    if (currentProgress >= 100 && cur < max) {
                        currentProgress = 99;
                    }
                    AppLog.i(TAG, "percent:: " + currentProgress);
                    // Fields are written only when the byte count moved, so a repeated report
                    // leaves the status unchanged, though listeners are still called.
                    if (cur != info.getDownloadedBytes()) {
                        info.setTotalBytes(max);
                        info.setDownloadedBytes(cur);
                        info.setStatus(currentProgress);
                    }
                    // 更新插件下载 页面进度
                    if (info.getCallbacks() != null) {
                        // Each report posts a new task to the main looper, so listeners run on the
                        // UI thread whatever thread reported the progress.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() { // UI thread
                                try {
                                    // progress (main thread) and the end (download thread) broadcast to the same list, one at a time
                                    synchronized (info.getCallbacks()) {
                                        int count = info.getCallbacks().beginBroadcast();
                                        for (int i = 0; i < count; i++) {
                                            DownloadServiceCallback listener = info.getCallbacks().getBroadcastItem(i);
                                            if (listener != null) {
                                                listener.onStarted(info); // listener(s) on UI thread
                                            }
                                        }
                                        info.getCallbacks().finishBroadcast();
                                    }
                                } catch (Exception e) {
                                    AppLog.e(TAG, "Callback::", e);
                                }
                            }
                        });
                    }
                    // Resumable downloads have no notification, and they also skip the install
                    // step below.
                    if (info.isResumable()) {
                        // 通知栏下载不处理
                        return;
                    }
                    updateNotification(info);
                    if (currentProgress == 100) {
                        // 下载完成后，如果是 APK 安装
                        String downloadedFilename = info.getMimeType();
                        File fileToInstall = new File(downloadedFilename);
                        // Installs only when the path names an existing file, its lowercase form
                        // ends in .apk, and the info is enabled.
                        if (fileToInstall.isFile() && downloadedFilename.toLowerCase().endsWith(".apk") && info.isEnabled()) {
                            // 系统安装方式
                            MarketUtil.installApp(DownloadService.this, fileToInstall);
                        }
                    }
                }

                @Override
                public void onStopped() {
                    onDownloadStopped(info, true, 0);
                }
            };

            @Override
            public void run() {
                File saveDir = downloadDir;
                // A non-empty save path on the info overrides the service's default directory.
                if (!info.getSavePath().isEmpty()) {
                    saveDir = new File(info.getSavePath());
                }
                // 创建下载目录
                if (!saveDir.exists() || !saveDir.isDirectory()) {
                    saveDir.mkdirs();
                }
                // 准备下载
                final int retry = 2;
                DownloadTask task = new DownloadTask(DownloadService.this,
                        info.getUrl(), info.isPaused(), info.getFileName(), info.isPaused(), info.getDescription(),
                        downloadConfig, saveDir, retry, listener);

                // A null result from prepare() ends the download before any notification is
                // posted; the 1 only tags the log line.
                File saveFile = task.prepare();
                if (saveFile == null) {
                    onDownloadStopped(info, true, 1);
                    return;
                }
                // The install check in onProgress and the media scan in onDownloadStopped both
                // read the saved file's path from this field.
                info.setMimeType(saveFile.getAbsolutePath());
                info.setTask(task);
                info.setVisible(true);
                // 开始下载
                try {
                    // Posts the first notification before the transfer begins, for non-resumable
                    // downloads only.
                    if (!info.isResumable()) {
                        updateNotification(info);
                    }
                    task.start();
                    AppLog.i(TAG, "downloader:: start");
                } catch (Exception e) {
                    onDownloadStopped(info, true, 2);
                    AppLog.e(TAG, "downloader:: start", e);
                }
            }
        });
        thread.start();
    }

    /**
     * Reached through the listener's onResult. Success, or any end of a non-resumable download,
     * takes the full stop path. Only a failed resumable download is handled here: listeners get
     * onUpdated, the callback list is killed so no later broadcast reaches them, and the entry
     * leaves downloadMap while its provider record and notification are left as they are.
     */
    private void onDownloadFinished(boolean result, DownloadInfo info) {
        AppLog.d(TAG, "onDownloadFinished" + info.getUid());
        if (result || !info.isResumable()) {
            onDownloadStopped(info, true, 3);
            return;
        }
        // interrupted
        try {
            synchronized (info.getCallbacks()) {
                int count = info.getCallbacks().beginBroadcast();
                for (int i = 0; i < count; i++) {
                    DownloadServiceCallback listener = info.getCallbacks().getBroadcastItem(i);
                    if (listener != null) {
                        listener.onUpdated(info);
                    }
                }
                info.getCallbacks().finishBroadcast();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Callback stop :: ", e);
        }
        // remove from Active
        info.getCallbacks().kill();
        downloadMap.remove(info.getUrl());
        if (downloadMap.size() < 1) {
            this.stopSelf();
        }
    }

    /**
     * Common end of a download. The from value only tags the log line with the caller (0 listener
     * stop, 1 prepare failure, 2 start failure, 3 finished, 4 stopDownload). A needStop of false,
     * as pauseAllDownloads passes, keeps the service alive even when downloadMap empties.
     */
    private void onDownloadStopped(DownloadInfo info, boolean needStop, int from) {
        if (info == null) return;
        AppLog.d(TAG, "onDownloadStopped" + info.getUid() + " from:" + from);
        try {
            if (!info.isResumable()) {
                notificationManager.cancel(info.getUid() + NOTIFICATION_ID_OFFSET); // remove notification
            }
            info.setVisible(false);
            try {
                synchronized (info.getCallbacks()) {
                    int count = info.getCallbacks().beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        DownloadServiceCallback listener = info.getCallbacks().getBroadcastItem(i);
                        if (listener != null) {
                            // A status of 100 counts as completion, so listeners get onUpdated and
                            // media paths are offered to the scanner; any lower status gives
                            // onFinished.
                            if (info.getStatus() == 100) {
                                listener.onUpdated(info);
                                String path = info.getMimeType();
                                if (!TextUtils.isEmpty(path)) {
                                    // Matching uses the path's text; the scan request sits inside
                                    // the listener loop, so it is sent once for each non-null
                                    // listener.
                                    if (info.getMimeType().contains(".mp4") || info.getMimeType().contains(".jpg") || info.getMimeType().contains(".png")) {
                                        try {
                                            Uri uri = Uri.fromFile(new File(path));
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent.setData(uri);
                                            sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                listener.onFinished(); // listener(s) on UI thread
                            }
                        }
                    }
                    info.getCallbacks().finishBroadcast();
                }
            } catch (Exception e) {
                AppLog.e(TAG, "Callback stop :: ", e);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "stop :: ", e);
        }
        // remove from Active
        downloadMap.remove(info.getUrl());
        info.getCallbacks().kill();
        deleteDownloadRecord(info);
        AppLog.d(TAG, "downloadMap size " + downloadMap.size());
        if (downloadMap.size() < 1 && needStop) {
            AppLog.d(TAG, "stop self");
            // Clears every notification of this helper, not only this download's, before the
            // service stops.
            notificationManager.cancelAll(); // remove all notifications
            this.stopSelf();
        }
    }

    private BroadcastReceiver createConnectivityReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // For example, starting from -1, a first report of Wi-Fi counts as a move to
                    // Wi-Fi and resumes paused downloads, while a first report of no network
                    // pauses nothing because -1 is not above 0.
                    lastNetworkType = networkType;
                    // 2 - WIFI, 1 - Mobile, 0 - Unavailable
                    networkType = NetInfoUtil.isNetworkActive(context) ?
                            (NetInfoUtil.isWifiConnected(context) ? 2 : 1) : 0;
                    if (lastNetworkType < 2 && networkType == 2) {
                        // to wifi
                        AppLog.d(TAG, "to WiFi");
                        resumePausedDownloads();
                    }
                    if (lastNetworkType > 0 && networkType == 0) {
                        // pause all downloads
                        AppLog.d(TAG, "to NoNet");
                        if (pauseAllDownloads()) {
                            onNetworkUnavailable();
                        }
                    }
                    // Mobile to mobile and none to mobile change nothing; only leaving Wi-Fi for
                    // mobile pauses.
                    if (lastNetworkType == 2 && networkType == 1) {
                        // from wifi to Mobile
                        AppLog.d(TAG, "WiFi to Mobile");
                        if (pauseAllDownloads()) {
                            onNetworkUnavailable();
                        }
                    }
                }
            }
        };
    }

    private void onNetworkUnavailable() {
    }

    // notification
    private void updateNotification(DownloadInfo info) {
        // Posting again under the same id replaces the earlier notification for this download
        // instead of adding one.
        notificationManager.notify(info.getUid() + NOTIFICATION_ID_OFFSET, buildNotification(info));
    }

    private Notification buildNotification(DownloadInfo info) {
        // Tapping the notification opens DownloadStopActivity for this URL. The uid becomes the
        // PendingIntent request code further down, so each download keeps a separate intent and
        // FLAG_UPDATE_CURRENT only refreshes the extras of that download's own intent.
        final Intent intent = new Intent();
        intent.setClass(this, DownloadStopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", info.getUrl());

        // Non-zero speed and error code values are passed on as icon resource ids; zero falls back
        // to the system download icon.
        int appIcon = info.getSpeed() == 0 ? android.R.drawable.stat_sys_download : info.getSpeed();
        int icon = info.getErrorCode() == 0 ? android.R.drawable.stat_sys_download : info.getErrorCode();

        String msgInfo = "";
        if (!TextUtils.isEmpty(info.getTitle())) {
            msgInfo += info.getTitle() + ", ";
        }
        msgInfo += SizeUtil.getDownloadProgressString(info.getDownloadedBytes(), info.getTotalBytes());

        boolean delDeterminate = true;
        int pmax = 0;
        int pcur = 0;
        // A known total gives a determinate bar with both counts divided by 256, which keeps the
        // ratio: a total of 1048576 and 524288 downloaded become 4096 and 2048, half full.
        // Otherwise the flag stays true with both values 0.
        if (info.getTotalBytes() > 0 && info.getDownloadedBytes() != -1) {
            delDeterminate = false;
            pmax = info.getTotalBytes() >> 8;
            pcur = info.getDownloadedBytes() >> 8;
        }

        String title = !TextUtils.isEmpty(info.getTitle()) ?
                getString(R.string.downloading_format, info.getTitle()) :
                getString(R.string.downloading);

        return NotificationUtil.buildNotification(
                this, NotificationUtil.ChannelInfo.ANTUTU_DOWNLOAD,
                appIcon, icon,
                getString(R.string.downloading), msgInfo,
                pmax, pcur, delDeterminate,
                title,
                PendingIntent.getActivity(this, info.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT),
                true, false, true);
    }

    /**
     * Matches by URL, not by object, so a different DownloadInfo for a running URL counts as
     * downloading.
     */
    private boolean isDownloading(DownloadInfo info) {
        if (info == null)
            return false;
        if (downloadMap.containsKey(info.getUrl()))
            return true;
        return false;
    }

    /**
     * Each paused entry goes back through addDownload, getting a new uid, record and thread if
     * isAvailable still holds; the map is cleared afterwards in either case.
     */
    public void resumePausedDownloads() {
        for (Iterator<String> iter = pausedMap.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            addDownload(pausedMap.get(key));
        }
        pausedMap.clear();
    }

    /**
     * Returns true only when something was active. pausedMap is reset first, so only the downloads
     * active at this moment are remembered.
     */
    public boolean pauseAllDownloads() {
        if ((downloadMap != null) && (downloadMap.size() > 0)) {
            if ((pausedMap != null))
                pausedMap.clear();
            else
                pausedMap = new HashMap<String, DownloadInfo>();
            // iterate over a copy, stopping removes entries from downloadMap
            for (Iterator<String> iter = new ArrayList<>(downloadMap.keySet()).iterator(); iter.hasNext(); ) {
                String key = iter.next();
                pausedMap.put(key, downloadMap.get(key));
                // Reads the entry before stopDownload removes it from downloadMap; needStop false
                // keeps the service alive so the receiver can resume these downloads later.
                stopDownload(downloadMap.get(key), false);
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the task if one is attached, then runs the common stop path tagged 4; a download still
     * in prepare() has no task yet.
     */
    private void stopDownload(DownloadInfo info, boolean needStop) {
        if (info == null)
            return;
        DownloadTask task = info.getTask();
        if (task != null) {
            task.stop();
        }
        onDownloadStopped(info, needStop, 4);
    }

    private void addDownload(DownloadInfo info) {
        if (info == null)
            return;
        // The uid is assigned before the map entry, record and thread are created, so all of them
        // see the same uid.
        synchronized (info) {
            if (info.isAvailable()) {
                // Any uid the caller set is replaced: with the counter at 0, the first accepted
                // download gets uid 0 and notification id 53.
                info.setUid(nextDownloadId++);
                downloadMap.put(info.getUrl(), info);
                insertDownloadRecord(info);
                startDownload(info);
            }
        }
    }

    /**
     * Each row pairs the URL, under downpath, with the uid; deleteDownloadRecord later removes
     * rows by that URL.
     */
    private void insertDownloadRecord(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("downpath", info.getUrl());
        cv.put("uid", info.getUid());
        getContentResolver().insert(DownloadProvider.getDownloadingUri(this), cv);
    }

    private void deleteDownloadRecord(DownloadInfo info) {
        if (info == null)
            getContentResolver().delete(DownloadProvider.getDownloadingUri(this), null, null);
        else
            getContentResolver().delete(DownloadProvider.getDownloadingUri(this),
                    "downpath = ?", new String[]{info.getUrl()});
    }

    // binder support
    DownloadService2.DownloadServiceStub binder = new DownloadService2.DownloadServiceStub() {

        @Override
        public void startDownload(DownloadInfo info, DownloadServiceCallback listener) throws RemoteException {
            if (info == null)
                return;
            AppLog.i(TAG, "Binder start:: " + info.getUid());
            if (DownloadService.this.isDownloading(info)) {
                downloadMap.get(info.getUrl()).getCallbacks().register(listener);
            } else {
                if (info.getCallbacks() != null)
                    info.getCallbacks().register(listener);
                addDownload(info);
            }
        }

        @Override
        public void subscribe(String downloadUrl, DownloadServiceCallback listener) throws RemoteException {
            DownloadInfo info = downloadMap.get(downloadUrl);
            if (info == null)
                return;
            info.getCallbacks().unregister(listener);
        }

        @Override
        public boolean isDownloading(String url) throws RemoteException {
            if (TextUtils.isEmpty(url))
                return false;
            return downloadMap.containsKey(url);
        }

        @Override
        public DownloadInfo getDownloadInfo(String url) {
            if (TextUtils.isEmpty(url))
                return null;
            return downloadMap.get(url);
        }

        @Override
        public void setStatus(String url, int status) throws RemoteException {
            if (url == null)
                return;
            DownloadInfo info = downloadMap.get(url);
            if (info == null)
                return;
            if (status == -1) {
                status = info.getUid();
            }
            notificationManager.cancel(status + NOTIFICATION_ID_OFFSET); // remove notification
            stopDownload(info, true);
        }
    };
}
