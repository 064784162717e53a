/*
 * Supplies the list of cell information for a given TelephonyManager.
 */
package cellinfo;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public interface CellInfoProvider {
    List<CellInfo> getCellInfo(TelephonyManager telephonyManager);
}
