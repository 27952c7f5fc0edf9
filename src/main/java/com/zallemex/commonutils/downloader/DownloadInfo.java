/*
 * Mutable state of one download (source, progress counters, labels and flags) that can cross
 * process boundaries as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order and types, because a Parcel is read positionally. The attached task and remote
 * callback list live only in the local object and are never written to the Parcel.
 */
package com.zallemex.commonutils.downloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteCallbackList;

import app.util.DownloadServiceCallback;
import util.DownloadTask;

public class DownloadInfo implements Parcelable {

    private int uid = 0;
    private String url = "";
    private int status = 0;
    private int downloadedBytes = 0;
    private int totalBytes = 0;
    private int speed = 0;
    private int errorCode = 0;
    private String title = "";
    private String mimeType = "";
    private String savePath = "";
    private boolean paused = false;
    private String fileName = "";
    private boolean wifiOnly = false;
    private String description = "";
    private boolean visible = false;
    private boolean resumable = false;
    private boolean enabled = true;
    /**
     * Not parceled, so a copy received through a Parcel always has null here.
     */
    private DownloadTask task = null;
    /**
     * Also not parceled; the field initializer still runs in the Parcel constructor, so an
     * unparceled copy gets a fresh, empty list rather than the sender's registered callbacks.
     */
    private RemoteCallbackList<DownloadServiceCallback> callbacks = new RemoteCallbackList<>();

    public DownloadInfo() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; readString yields null if null
     * was written, so the "" defaults need not hold for received objects.
     */
    protected DownloadInfo(Parcel in) {
        uid = in.readInt();
        url = in.readString();
        status = in.readInt();
        downloadedBytes = in.readInt();
        totalBytes = in.readInt();
        speed = in.readInt();
        errorCode = in.readInt();
        title = in.readString();
        mimeType = in.readString();
        savePath = in.readString();
        // Booleans travel as one byte each, written as 1 or 0; any nonzero byte reads back as
        // true.
        paused = in.readByte() != 0;
        fileName = in.readString();
        wifiOnly = in.readByte() != 0;
        description = in.readString();
        visible = in.readByte() != 0;
        resumable = in.readByte() != 0;
        enabled = in.readByte() != 0;
    }

    /**
     * Checks only presence and length: null or fewer than 5 characters counts as unavailable, so
     * the default "" gives false and "a/b/c" gives true; no scheme or format is checked.
     */
    public boolean isAvailable() {
        return url != null && url.length() >= 5;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public RemoteCallbackList<DownloadServiceCallback> getCallbacks() {
        return callbacks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format shared with DownloadInfo(Parcel); adding or moving a field
        // needs the same change in both, or every later field is read from the wrong position.
        dest.writeInt(uid);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(downloadedBytes);
        dest.writeInt(totalBytes);
        dest.writeInt(speed);
        dest.writeInt(errorCode);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeString(savePath);
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeString(fileName);
        dest.writeByte((byte) (wifiOnly ? 1 : 0));
        dest.writeString(description);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * Looked up by the Parcelable machinery; newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

}
