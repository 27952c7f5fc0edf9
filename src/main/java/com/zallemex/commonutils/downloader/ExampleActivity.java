/*
 * Demonstrates the client side of the download service. It binds and starts the service while
 * resumed, and a button press starts two downloads, each with its own callback that only writes
 * log lines. Before starting, it asks the service for an active download at each URL and builds a
 * new DownloadInfo only if none is running, so a second press just attaches the listeners to the
 * running downloads. On pause it removes both listeners and unbinds.
 */
package com.zallemex.commonutils.downloader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.zallemex.commonutils.R;

import app.util.AppLog;
import app.util.DownloadService2;
import app.util.DownloadServiceCallback;
import app.util.HostContext;

public class ExampleActivity extends HostContext implements ServiceConnection, View.OnClickListener {

    private static final String TAG = ExampleActivity.class.getSimpleName();

    private Button downloadButton;
    private DownloadService2 downloadService; // binder
    /**
     * The service keys downloads by these exact strings, so getDownloadInfo and subscribe must use
     * the same values.
     */
    private String benchmarkUrl = "http://files.example/soft/benchmark_v7_3d.apk";
    private String browserUrl = "http://dl.example/android/tg/browser_h5.apk";

    /**
     * Becomes true only in onServiceConnected and false again on pause or disconnect; button
     * presses do nothing while it is false.
     */
    private boolean bound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d(TAG, "onCreate()");
        setContentView(R.layout.activity_download_example);
        downloadButton = findViewById(R.id.buttonDownload);
        downloadButton.setOnClickListener(this);
    }

    // callback for downloader
    private DownloadServiceCallback benchmarkListener = new DownloadServiceCallback.DownloadServiceCallbackStub() {

        @Override
        public void onStarted(DownloadInfo info) throws RemoteException {
            AppLog.d(TAG, "onProgress..." + info.getTitle());
            // Integer division of the byte counts, so this logs 0 until downloaded equals total,
            // then 1.
            AppLog.d(TAG, info.getStatus() + " :: " + info.getDownloadedBytes() / info.getTotalBytes());
        }

        @Override
        public void onUpdated(DownloadInfo info) throws RemoteException {
            AppLog.d(TAG, "onDownloadFinished..." + info.getTitle());
        }

        @Override
        public void onFinished() throws RemoteException {
            AppLog.d(TAG, "onDownloadInterrupted...");
        }

    };

    private DownloadServiceCallback browserListener = new DownloadServiceCallback.DownloadServiceCallbackStub() {

        @Override
        public void onStarted(DownloadInfo info) throws RemoteException {
            AppLog.d(TAG, "onProgress..." + info.getTitle());
            // Same integer division as in the other listener.
            AppLog.d(TAG, info.getStatus() + " :: " + info.getDownloadedBytes() / info.getTotalBytes());
        }

        @Override
        public void onUpdated(DownloadInfo info) throws RemoteException {
            AppLog.d(TAG, "onDownloadFinished..." + info.getTitle());
        }

        @Override
        public void onFinished() throws RemoteException {
            AppLog.d(TAG, "onDownloadInterrupted...");
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d(TAG, "onResume()");
        if (!bound) {
            // 启动下载服务，并绑定
            Intent intent = new Intent();
            intent.setClass(this, DownloadService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bindService(intent, this, BIND_AUTO_CREATE);
            // Starting the service as well as binding keeps it alive after unbinding, until it
            // stops itself once no downloads remain.
            startService(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.d(TAG, "onPause()");
        if (bound) {
            // unregister callback
            try {
                // Each call removes the listener from its download if that URL is still active,
                // and does nothing otherwise.
                downloadService.subscribe(benchmarkUrl, benchmarkListener);
                downloadService.subscribe(browserUrl, browserListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(this);
            bound = false;
        }
    }

    // service conn
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.d(TAG, "onServiceConnected()");
        AppLog.d(TAG, name.getClassName());
        downloadService = DownloadService2.DownloadServiceStub.asInterface(service);
        bound = true;

    }

    // service conn
    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.d(TAG, "onServiceDisconnected()");
        AppLog.d(TAG, name.getClassName());
        downloadService = null;
        bound = false;
    }

    @Override
    public void onClick(View view) {
        if (downloadButton.getId() == view.getId()) {
            if (!bound)
                return;
            try {
                // Reuses the running download's info when there is one, so startDownload only adds
                // the listener.
                DownloadInfo info = downloadService.getDownloadInfo(benchmarkUrl);
                if (info == null) {
                    info = new DownloadInfo();
                    info.setTitle("Benchmark 3d plugin");
                    info.setUrl(benchmarkUrl);
                    // When the service accepts a new download, addDownload replaces this uid with
                    // its own counter value.
                    info.setUid(1010);
                }
                downloadService.startDownload(info, benchmarkListener);

                info = downloadService.getDownloadInfo(browserUrl);
                if (info == null) {
                    info = new DownloadInfo();
                    info.setTitle("示例浏览器");
                    info.setUrl(browserUrl);
                    info.setUid(1011);
                }
                // Same lookup-or-create sequence for the second URL, with its own listener.
                downloadService.startDownload(info, browserListener);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
