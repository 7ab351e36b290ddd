/*
 * Written by hand in the shape the aidl tool gives for IOfflinePostsDownloadService.aidl:
 * void setListener(IOfflinePostsDownloadServiceListener l); int getPostsDownloaded(); int getPostsCount();
 * boolean isWorking(); boolean hasLastMessage(); String getLastMessage();
 */
package ru.rennorio.pikabuclient.services.aidl;

/**
 * Binder interface for asking the download service about progress and for registering a listener.
 * Stub serves the calls in the service's process, and Proxy makes them from another one. Each call
 * is a blocking transaction that can throw RemoteException.
 */
public interface IOfflinePostsDownloadService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService {
        /**
         * Written as an interface token by Proxy and checked by enforceInterface in onTransact, so
         * a call meant for another interface fails instead of being misread. It is also the key
         * for queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process finds it
            // and skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IOfflinePostsDownloadService interface, generating a
         * proxy if needed.
         */
        public static ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the service's own process this returns the Stub itself, so calls become direct
            // method calls with no parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService))) {
                return ((ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService) iin);
            }
            // A binder from another process: each call is marshalled through Proxy.
            return new ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // The platform's describe call; answering with DESCRIPTOR lets the system check
                // which interface the binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null listener, because asInterface returns null for
                    // null.
                    this.setListener(ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener.Stub.asInterface(data.readStrongBinder()));
                    // The exception header must come before any result, since Proxy reads it
                    // first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPostsDownloaded: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPostsDownloaded();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPostsCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPostsCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isWorking: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isWorking();
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0; Proxy reads any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_hasLastMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.hasLastMessage();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getLastMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getLastMessage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not handled above go to Binder, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /** Sends code with no arguments and leaves the answer in reply, which the caller recycles. */
            private android.os.Parcel call(int code, android.os.Parcel reply) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call: the caller blocks until the service's
                    // onTransact returns.
                    mRemote.transact(code, _data, reply, 0);
                    // Throws if the service side reported an exception, before any result is read.
                    reply.readException();
                    return reply;
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setListener(ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener l) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((((l != null)) ? (l.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_setListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPostsDownloaded() throws android.os.RemoteException {
                // call has already read past the exception header, so the next read is the int the
                // service wrote.
                android.os.Parcel _reply = call(Stub.TRANSACTION_getPostsDownloaded, android.os.Parcel.obtain());
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getPostsCount() throws android.os.RemoteException {
                android.os.Parcel _reply = call(Stub.TRANSACTION_getPostsCount, android.os.Parcel.obtain());
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean isWorking() throws android.os.RemoteException {
                android.os.Parcel _reply = call(Stub.TRANSACTION_isWorking, android.os.Parcel.obtain());
                try {
                    // Matches the 1 or 0 that onTransact writes.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean hasLastMessage() throws android.os.RemoteException {
                android.os.Parcel _reply = call(Stub.TRANSACTION_hasLastMessage, android.os.Parcel.obtain());
                try {
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public java.lang.String getLastMessage() throws android.os.RemoteException {
                android.os.Parcel _reply = call(Stub.TRANSACTION_getLastMessage, android.os.Parcel.obtain());
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }
        }

        /**
         * Codes follow the method order counted from FIRST_CALL_TRANSACTION. Stub and Proxy must
         * agree, so inserting a method shifts every later code on both sides.
         */
        static final int TRANSACTION_setListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getPostsDownloaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getPostsCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isWorking = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_hasLastMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getLastMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    public void setListener(ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener l) throws android.os.RemoteException;

    public int getPostsDownloaded() throws android.os.RemoteException;

    public int getPostsCount() throws android.os.RemoteException;

    public boolean isWorking() throws android.os.RemoteException;

    public boolean hasLastMessage() throws android.os.RemoteException;

    public java.lang.String getLastMessage() throws android.os.RemoteException;
}
