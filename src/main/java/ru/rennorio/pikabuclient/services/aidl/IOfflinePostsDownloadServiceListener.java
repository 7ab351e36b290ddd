/*
 * Written by hand in the shape the aidl tool gives for IOfflinePostsDownloadServiceListener.aidl:
 * void onStart(String message); void onProgress(String message); void onDone(); void onError(String message);
 */
package ru.rennorio.pikabuclient.services.aidl;

/**
 * Callbacks sent over Binder to whoever implements Stub. An instance can be registered through
 * IOfflinePostsDownloadService.setListener, and then calls arrive here as start, progress, done
 * and error messages.
 */
public interface IOfflinePostsDownloadServiceListener extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener {
        /**
         * Must match the token Proxy writes, or enforceInterface in onTransact throws
         * SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IOfflinePostsDownloadServiceListener interface,
         * generating a proxy if needed.
         */
        public static ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the Stub itself is returned, so callbacks run on the caller's
            // thread with no marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener))) {
                return ((ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener) iin);
            }
            return new ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The string is read right after the interface token, exactly where Proxy.call
                // writes it.
                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onProgress(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // onDone carries no argument, so nothing is read after the token.
                case TRANSACTION_onDone: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDone();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by all four callbacks. withMessage false leaves only the token in the parcel,
             * which matches what onTransact reads for onDone.
             */
            private void call(int code, java.lang.String message, boolean withMessage) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (withMessage) {
                        _data.writeString(message);
                    }
                    // Flags 0 makes a two-way call: the sender waits until the client's callback
                    // returns and gets its exceptions back through readException.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStart(java.lang.String message) throws android.os.RemoteException {
                call(Stub.TRANSACTION_onStart, message, true);
            }

            @Override
            public void onProgress(java.lang.String message) throws android.os.RemoteException {
                call(Stub.TRANSACTION_onProgress, message, true);
            }

            @Override
            public void onDone() throws android.os.RemoteException {
                call(Stub.TRANSACTION_onDone, null, false);
            }

            @Override
            public void onError(java.lang.String message) throws android.os.RemoteException {
                call(Stub.TRANSACTION_onError, message, true);
            }
        }

        /**
         * Codes follow the order of the callbacks; Proxy and onTransact must use the same table,
         * or a message reaches the wrong callback.
         */
        static final int TRANSACTION_onStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void onStart(java.lang.String message) throws android.os.RemoteException;

    public void onProgress(java.lang.String message) throws android.os.RemoteException;

    public void onDone() throws android.os.RemoteException;

    public void onError(java.lang.String message) throws android.os.RemoteException;
}
