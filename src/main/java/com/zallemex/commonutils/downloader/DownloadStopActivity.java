/*
 * Shows a cancel-or-continue dialog for one running download, opened from that download's
 * notification with the URL in the "url" extra. The activity binds to DownloadService while
 * resumed and unbinds on pause. Once connected, it looks the download up, registers its callback
 * through startDownload and shows a progress dialog that the callback keeps current. Cancel asks
 * the service to stop the download, Continue only closes the activity, and the activity also
 * closes when the service reports that the download completed or ended.
 */
package com.zallemex.commonutils.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zallemex.commonutils.R;

import app.util.AppLog;
import app.util.DownloadService2;
import app.util.DownloadServiceCallback;
import app.util.SizeUtil;

public class DownloadStopActivity extends Activity implements ServiceConnection {
    private static final String TAG = DownloadStopActivity.class.getSimpleName();
    private String downloadUrl = null;
    private DownloadService2 downloadService; // binder
    private ProgressDialog progressDialog;
    private boolean bound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_stop);
        Intent intent = getIntent();
        // The URL is the key for every later binder call: lookup, registering the callback and
        // removing it.
        downloadUrl = intent.getStringExtra("url");
        if (TextUtils.isEmpty(downloadUrl)) // exit when error
            this.finish();
    }

    /**
     * The service calls onStarted on each progress report, onUpdated when the download completes,
     * and onFinished when it ends without completing.
     */
    DownloadServiceCallback callback = new DownloadServiceCallback.DownloadServiceCallbackStub() {

        @Override
        public void onStarted(final DownloadInfo info) throws RemoteException {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Progress can arrive before showProgressDialog has run, for example right
                    // after startDownload registers this callback.
                    if (progressDialog == null)
                        return;
                    // Status is the 0 to 100 percentage, which matches the dialog's default
                    // maximum of 100.
                    progressDialog.setProgress(info.getStatus());
                    progressDialog.setProgressNumberFormat(SizeUtil.getDownloadProgressString(info.getDownloadedBytes(), info.getTotalBytes()));
                }
            });
        }

        @Override
        public void onUpdated(DownloadInfo info) throws RemoteException {
            // download finished
            DownloadStopActivity.this.finish();
        }

        @Override
        public void onFinished() throws RemoteException {
            // download interrupted
            DownloadStopActivity.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!bound) {
            bindDownloadService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bound) {
            // unregister callback
            try {
                // Removes the callback from the running download before unbinding, so the service
                // stops calling into an activity that is going away.
                if (downloadService != null) // the pause came before the connection
                    downloadService.subscribe(downloadUrl, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(this);
            bound = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        downloadService = DownloadService2.DownloadServiceStub.asInterface(service);
        bound = true;
        try {
            DownloadInfo info = downloadService.getDownloadInfo(downloadUrl);
            // The service returns only active downloads, so a tap on a notification for a download
            // that already ended closes the activity.
            if (info == null) {
                finish();
                return;
            }
            // Because the URL is active, the service only adds this callback to the running
            // download instead of starting it again.
            downloadService.startDownload(info, callback);
            AppLog.i(TAG, info.getUrl());
            // 进度条对话框，无论是否已经下载
            showProgressDialog(info);

        } catch (RemoteException e) {
            AppLog.e(TAG, "startDownload", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        downloadService = null;
        bound = false;
    }

    // 绑定或启动下载器服务
    private void bindDownloadService() {
        Intent intent = new Intent();
        intent.setClass(this, DownloadService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // bound from the request on, so a pause before the connection still unbinds
        bound = bindService(intent, this, BIND_AUTO_CREATE);
        // Also starting the service keeps it running after this activity unbinds, until it stops
        // itself with no downloads left.
        startService(intent);
    }

    private void showProgressDialog(final DownloadInfo info) {
        if (info == null) {
            return;
        }
        String title = info.getTitle();
        String downloadingMsg = TextUtils.isEmpty(title) ?
                getString(R.string.downloading) :
                getString(R.string.downloading_format, title);
        // Each reconnect after a pause and resume calls this again, so the older dialog is
        // dismissed before a new one replaces it.
        if (progressDialog != null) // a dialog from an earlier connection
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog);
        progressDialog.setTitle(R.string.download);
        progressDialog.setMessage(downloadingMsg);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Passing the uid makes the service cancel this download's notification and
                    // stop it with needStop true.
                    downloadService.setStatus(info.getUrl(), info.getUid());
                } catch (RemoteException e) {
                }
                dialog.dismiss();
                DownloadStopActivity.this.finish();
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Continue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing to do
                dialog.dismiss();
                // The download keeps running, and its notification still leads back here.
                DownloadStopActivity.this.finish();
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Determinate bar filled from the status percentage below, with the byte counts shown as
        // text.
        progressDialog.setIndeterminate(false); // 缓冲条
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setProgress(info.getStatus());
        progressDialog.setProgressNumberFormat(SizeUtil.getDownloadProgressString(info.getDownloadedBytes(), info.getTotalBytes()));

        progressDialog.show();
    }


}
