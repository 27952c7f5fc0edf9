package app.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallemex.commonutils.downloader.DownloadInfo;

public interface DownloadService2 extends IInterface {
    public static abstract class DownloadServiceStub extends Binder implements DownloadService2 {
        private static final String DESCRIPTOR = "com.zallemex.commonutils.downloader.IDownloadService";
        static final int TRANSACTION_getDownloadInfo = 3;
        static final int TRANSACTION_isDownloading = 4;
        static final int TRANSACTION_setStatus = 5;
        static final int TRANSACTION_startDownload = 1;
        static final int TRANSACTION_subscribe = 2;

        static class DownloadServiceProxy implements DownloadService2 {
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
            public DownloadInfo getDownloadInfo(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(filePath);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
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
            public boolean isDownloading(String filePath) throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(filePath);
                    this.remote.transact(4, _data, _reply, 0);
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
            public void setStatus(String filePath, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeInt(status);
                    this.remote.transact(5, _data, _reply, 0);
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
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribe(String filePath, DownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    _data.writeString(filePath);
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public DownloadServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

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
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        downloadInfo = null;
                    }
                    startDownload(downloadInfo, DownloadServiceCallback.DownloadServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    subscribe(data.readString(), DownloadServiceCallback.DownloadServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo _result2 = getDownloadInfo(data.readString());
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    _result = isDownloading(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    setStatus(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    DownloadInfo getDownloadInfo(String str) throws RemoteException;

    boolean isDownloading(String str) throws RemoteException;

    void setStatus(String str, int i) throws RemoteException;

    void startDownload(DownloadInfo downloadInfo, DownloadServiceCallback downloadServiceCallback) throws RemoteException;

    void subscribe(String str, DownloadServiceCallback downloadServiceCallback) throws RemoteException;
}
