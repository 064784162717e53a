package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the measurement service: clients register a JobListener to hear about tasks
 * and jobs (as the AIDL compiler would write it).
 */
public interface JobStatusInterface extends IInterface {
    void addListener2(JobListener listener) throws RemoteException;

    void removeListener(JobListener listener) throws RemoteException;

    abstract class Stub extends Binder implements JobStatusInterface {
        static final String DESCRIPTOR = "remote.JobStatusInterface";
        static final int ADD_LISTENER = FIRST_CALL_TRANSACTION;
        static final int REMOVE_LISTENER = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static JobStatusInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof JobStatusInterface ? (JobStatusInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != ADD_LISTENER && code != REMOVE_LISTENER) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            JobListener listener = JobListener.Stub.asInterface(data.readStrongBinder());
            if (code == ADD_LISTENER) addListener2(listener); else removeListener(listener);
            if (reply != null) reply.writeNoException();
            return true;
        }

        static class Proxy implements JobStatusInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void send(int code, JobListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void addListener2(JobListener listener) throws RemoteException { send(ADD_LISTENER, listener); }
            @Override public void removeListener(JobListener listener) throws RemoteException { send(REMOVE_LISTENER, listener); }
        }
    }
}
