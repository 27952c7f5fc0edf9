/*
 * Defines a Binder interface for a download service and the code that carries its five calls
 * across processes. A client gets an implementation from DownloadServiceStub.asInterface: in the
 * same process that is the service object itself, otherwise a DownloadServiceProxy that writes
 * each call into a Parcel and sends it with a transaction code. On the service side,
 * DownloadServiceStub.onTransact reads the Parcel back in the same order and calls the abstract
 * method the code names. Callbacks travel as binders and are rebuilt on the other side as
 * DownloadServiceCallback objects.
 */
package app.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zallemex.commonutils.downloader.DownloadInfo;

public interface DownloadService2 extends IInterface {
    public static abstract class DownloadServiceStub extends Binder implements DownloadService2 {
        /**
         * Interface token sent at the head of each request and checked by enforceInterface;
         * attachInterface and asInterface also key the local object by it, so it must be the same
         * string in every process that uses this interface.
         */
        private static final String DESCRIPTOR = "com.zallemex.commonutils.downloader.IDownloadService";
        /**
         * Transaction codes shared by proxy and stub; changing a number on one side only makes
         * calls land on the wrong method or fall through to the default case.
         */
        static final int TRANSACTION_getDownloadInfo = 3;
        static final int TRANSACTION_isDownloading = 4;
        static final int TRANSACTION_setStatus = 5;
        static final int TRANSACTION_startDownload = 1;
        static final int TRANSACTION_subscribe = 2;

        static class DownloadServiceProxy implements DownloadService2 {
            /**
             * Binder of the remote service; every proxy call goes through its transact.
             */
            private IBinder remote;

            DownloadServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DownloadServiceStub.DESCRIPTOR;
            }

            @Override
            public DownloadInfo getDownloadInfo(String url) throws RemoteException {
                // Parcels are taken from the platform pool and must be recycled in finally, after
                // the reply has been read.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(url);
                    this.remote.transact(DownloadServiceStub.TRANSACTION_getDownloadInfo, _data, _reply, 0);
                    // Rethrows an exception that the service side recorded in the reply, before
                    // any result is read.
                    _reply.readException();
                    // A leading int tells whether a DownloadInfo follows; 0 means the service
                    // returned null.
                    if (_reply.readInt() != 0) {
                        return DownloadInfo.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDownloading(String url) throws RemoteException {
                // Any nonzero int in the reply counts as true; only 0 gives false.
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(url);
                    this.remote.transact(DownloadServiceStub.TRANSACTION_isDownloading, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setStatus(String url, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(status);
                    this.remote.transact(DownloadServiceStub.TRANSACTION_setStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startDownload(DownloadInfo downloadInfo, DownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    // Same null marker as in replies: 1 followed by the object's fields, or just
                    // 0, matching the readInt check in onTransact.
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    // The callback goes as a binder, or null, so the service can call back into
                    // this process.
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(DownloadServiceStub.TRANSACTION_startDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribe(String url, DownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(url);
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(DownloadServiceStub.TRANSACTION_subscribe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public DownloadServiceStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a binder whose local interface under DESCRIPTOR is
         * already a DownloadService2 is returned as is, so calls skip marshalling, and any other
         * binder is wrapped in a proxy.
         */
        public static DownloadService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof DownloadService2)) {
                return new DownloadServiceProxy(obj);
            }
            return (DownloadService2) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DownloadInfo downloadInfo;
            boolean _result;
            switch (code) {
                case TRANSACTION_startDownload:
                    // enforceInterface throws if the request's token is not DESCRIPTOR, so every
                    // case checks it before reading arguments.
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        downloadInfo = null;
                    }
                    // The callback binder is rebuilt with DownloadServiceCallbackStub.asInterface,
                    // which gives null when the client sent none.
                    startDownload(downloadInfo, DownloadServiceCallback.DownloadServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_subscribe:
                    data.enforceInterface(DESCRIPTOR);
                    subscribe(data.readString(), DownloadServiceCallback.DownloadServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDownloadInfo:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo _result2 = getDownloadInfo(data.readString());
                    // The no-exception header goes first because the proxy calls readException
                    // before reading the result.
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object's own writeToParcel that
                        // it is being written as a return value.
                        _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_isDownloading:
                    data.enforceInterface(DESCRIPTOR);
                    _result = isDownloading(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_setStatus:
                    data.enforceInterface(DESCRIPTOR);
                    setStatus(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the descriptor query without enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    DownloadInfo getDownloadInfo(String url) throws RemoteException;

    boolean isDownloading(String url) throws RemoteException;

    void setStatus(String url, int status) throws RemoteException;

    void startDownload(DownloadInfo downloadInfo, DownloadServiceCallback callback) throws RemoteException;

    void subscribe(String url, DownloadServiceCallback callback) throws RemoteException;
}
