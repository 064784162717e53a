package indoor.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Service side of a binder interface; with a descriptor it answers queryLocalInterface with
 * itself.
 */
public class BaseStub extends Binder implements IInterface {
    protected BaseStub(String descriptor) {
        if (descriptor != null) {
            attachInterface(this, descriptor);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
