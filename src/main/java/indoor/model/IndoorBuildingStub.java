/*
 * Base for local IndoorBuildingDelegate implementations, with asInterface for turning an IBinder
 * into a delegate.
 */
package indoor.model;

import android.os.IBinder;
import android.os.IInterface;

public abstract class IndoorBuildingStub extends BaseStub implements IndoorBuildingDelegate {
    /**
     * Null gives null. A binder whose local interface for the descriptor is an
     * IndoorBuildingDelegate is in the same process and is returned as is. Any other binder is
     * wrapped in an IndoorBuildingProxy.
     */
    public static IndoorBuildingDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
        if (localInterface instanceof IndoorBuildingDelegate) {
            return (IndoorBuildingDelegate) localInterface;
        }
        return new IndoorBuildingProxy(iBinder);
    }

    protected IndoorBuildingStub() {
        // Attached under the descriptor here, so subclasses act as local implementations.
        super("com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
    }
}
