/*
 * CellInfoProvider that ignores the TelephonyManager and always returns the Kotlin empty list,
 * never null.
 */
package cellinfo;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyCellInfoProvider implements CellInfoProvider {
    @Override
    public List<CellInfo> getCellInfo(TelephonyManager telephonyManager) {
        return CollectionsKt.emptyList();
    }
}
