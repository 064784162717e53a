package indoor.model;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Reads and writes the parcel forms binder calls use for booleans and interfaces.
 */
public final class ParcelHelper {
    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeInterface(Parcel parcel, IInterface iInterface) {
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }
}
