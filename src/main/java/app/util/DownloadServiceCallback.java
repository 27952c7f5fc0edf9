/*
 * Defines the Binder callback through which the download service reports a download starting,
 * progressing and finishing, with DownloadServiceCallbackStub on the receiving side and
 * DownloadServiceCallbackProxy on the calling side. All three calls are one-way: the proxy sends
 * the Parcel with FLAG_ONEWAY and no reply Parcel, so the caller does not wait and gets no result
 * or exception back. The stub reads each request in the order the proxy wrote it and calls the
 * matching abstract method.
 */
package app.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallemex.commonutils.downloader.DownloadInfo;

public interface DownloadServiceCallback extends IInterface {
    public static abstract class DownloadServiceCallbackStub extends Binder implements DownloadServiceCallback {
        /**
         * Interface token for callbacks; proxy, stub and asInterface all use it, so it must be the
         * same in both processes.
         */
        private static final String DESCRIPTOR = "com.zallemex.commonutils.downloader.IDownloadServiceCallback";
        /**
         * Codes shared by proxy and stub; both sides must use the same numbers.
         */
        static final int TRANSACTION_onFinished = 3;
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onUpdated = 2;

        static class DownloadServiceCallbackProxy implements DownloadServiceCallback {
            private IBinder remote;

            DownloadServiceCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DownloadServiceCallbackStub.DESCRIPTOR;
            }

            @Override
            public void onStarted(DownloadInfo downloadInfo) throws RemoteException {
                // No reply Parcel is obtained, since one-way calls get none.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceCallbackStub.DESCRIPTOR);
                    // An int marker of 1 or 0 tells the stub whether a DownloadInfo follows.
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY, transact returns once the request is sent; errors thrown
                    // by the receiver's onStarted are not returned to this caller.
                    this.remote.transact(DownloadServiceCallbackStub.TRANSACTION_onStarted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUpdated(DownloadInfo downloadInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceCallbackStub.DESCRIPTOR);
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(DownloadServiceCallbackStub.TRANSACTION_onUpdated, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceCallbackStub.DESCRIPTOR);
                    // onFinished carries only the token, with no DownloadInfo.
                    this.remote.transact(DownloadServiceCallbackStub.TRANSACTION_onFinished, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public DownloadServiceCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the service's asInterface: null gives null, a local
         * DownloadServiceCallback is used directly, and any other binder is wrapped in a proxy.
         */
        public static DownloadServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof DownloadServiceCallback)) {
                return new DownloadServiceCallbackProxy(obj);
            }
            return (DownloadServiceCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starts as null, so a request whose marker is 0 passes null to onStarted or
            // onUpdated.
            DownloadInfo downloadInfo = null;
            switch (code) {
                case TRANSACTION_onStarted:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    }
                    // Nothing is written to reply, as the proxy sends these calls one-way and
                    // reads no answer.
                    onStarted(downloadInfo);
                    return true;
                case TRANSACTION_onUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    }
                    onUpdated(downloadInfo);
                    return true;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onFinished() throws RemoteException;

    void onStarted(DownloadInfo downloadInfo) throws RemoteException;

    void onUpdated(DownloadInfo downloadInfo) throws RemoteException;
}
