package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the measurement service: what a task and its jobs report (as the AIDL
 * compiler would write it for a oneway interface).
 */
public interface JobListener extends IInterface {
    void onError(String taskId, String jobId, String error) throws RemoteException;

    void onResult(String taskId, String jobId, String result) throws RemoteException;

    void onStart(String taskId) throws RemoteException;

    void onComplete(String taskId, String jobId, String result) throws RemoteException;

    void onProgress(String taskId, String result) throws RemoteException;

    void onCancelled(String taskId) throws RemoteException;

    abstract class Stub extends Binder implements JobListener {
        static final String DESCRIPTOR = "remote.JobListener";
        static final int ON_ERROR = FIRST_CALL_TRANSACTION;
        static final int ON_RESULT = FIRST_CALL_TRANSACTION + 1;
        static final int ON_START = FIRST_CALL_TRANSACTION + 2;
        static final int ON_COMPLETE = FIRST_CALL_TRANSACTION + 3;
        static final int ON_PROGRESS = FIRST_CALL_TRANSACTION + 4;
        static final int ON_CANCELLED = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static JobListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof JobListener ? (JobListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < ON_ERROR || code > ON_CANCELLED) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            String a = data.readString();
            String b = code == ON_START || code == ON_CANCELLED ? null : data.readString();
            String c = code == ON_ERROR || code == ON_RESULT || code == ON_COMPLETE ? data.readString() : null;
            switch (code) {
                case ON_ERROR: onError(a, b, c); break;
                case ON_RESULT: onResult(a, b, c); break;
                case ON_START: onStart(a); break;
                case ON_COMPLETE: onComplete(a, b, c); break;
                case ON_PROGRESS: onProgress(a, b); break;
                default: onCancelled(a); break;
            }
            return true;
        }

        static class Proxy implements JobListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void send(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) data.writeString(arg);
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override public void onError(String t, String j, String e) throws RemoteException { send(ON_ERROR, t, j, e); }
            @Override public void onResult(String t, String j, String r) throws RemoteException { send(ON_RESULT, t, j, r); }
            @Override public void onStart(String t) throws RemoteException { send(ON_START, t); }
            @Override public void onComplete(String t, String j, String r) throws RemoteException { send(ON_COMPLETE, t, j, r); }
            @Override public void onProgress(String t, String r) throws RemoteException { send(ON_PROGRESS, t, r); }
            @Override public void onCancelled(String t) throws RemoteException { send(ON_CANCELLED, t); }
        }
    }
}
