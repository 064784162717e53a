/*
 * Binder interface for an indoor building: level count, active and default level indexes, active
 * flag and same-building check.
 */
package indoor.model;

import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface IndoorBuildingDelegate extends IInterface
{
    List<IBinder> getBinders();

    boolean isActive();

    int getLevelCount();

    boolean isSameBuilding(IndoorBuildingDelegate other);

    int getActiveLevelIndex();

    int getDefaultLevelIndex();
}
