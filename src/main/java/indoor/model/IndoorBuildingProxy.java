/*
 * Client-side proxy that turns each IndoorBuildingDelegate call into a binder transaction on the
 * wrapped IBinder. Each method gets a data parcel from obtainData and sends it with its own
 * transaction code through transactAndReadReply. It then reads one value from the reply and
 * recycles the reply. The codes, and the order of written and read values, must match what the
 * remote side expects for this interface descriptor.
 */
package indoor.model;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class IndoorBuildingProxy extends BaseProxy implements IndoorBuildingDelegate
{
    public IndoorBuildingProxy(final IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
    }

    @Override
    public final List<IBinder> getBinders() {
        final Parcel reply = this.transactAndReadReply(3, this.obtainData());
        // The list is built from the reply before recycle, so it stays valid after the parcel is
        // reused.
        final ArrayList<IBinder> binderArrayList = reply.createBinderArrayList();
        reply.recycle();
        return binderArrayList;
    }

    @Override
    public final boolean isActive() {
        final Parcel reply = this.transactAndReadReply(4, this.obtainData());
        final boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int getLevelCount() {
        final Parcel reply = this.transactAndReadReply(6, this.obtainData());
        final int value = reply.readInt();
        reply.recycle();
        return value;
    }

    @Override
    public final boolean isSameBuilding(final IndoorBuildingDelegate indoorBuildingDelegate) {
        final Parcel data = this.obtainData();
        // The other building is written as a binder interface so that the remote side can compare
        // it with its own.
        ParcelHelper.writeInterface(data, indoorBuildingDelegate);
        final Parcel reply = this.transactAndReadReply(5, data);
        final boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int getActiveLevelIndex() {
        final Parcel reply = this.transactAndReadReply(1, this.obtainData());
        final int value = reply.readInt();
        reply.recycle();
        return value;
    }

    @Override
    public final int getDefaultLevelIndex() {
        final Parcel reply = this.transactAndReadReply(2, this.obtainData());
        final int value = reply.readInt();
        reply.recycle();
        return value;
    }
}
