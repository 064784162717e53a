package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Asks the modem for fresh cell information (API 29 on) and waits briefly for the answer, falling
 * back to the cached list.
 */
class TUFutureCellInfoTask {

    private static final long WAIT_MS = 3000L;

    @SuppressLint("MissingPermission")
    public static List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return telephonyManager.getAllCellInfo();
        }
        final AtomicReference<List<CellInfo>> fresh = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            telephonyManager.requestCellInfoUpdate(TNAT_INTERNAL_Globals.getGeneralThreadExecutor(),
                    new TelephonyManager.CellInfoCallback() {
                        @Override
                        public void onCellInfo(List<CellInfo> cellInfo) {
                            fresh.set(cellInfo);
                            latch.countDown();
                        }
                    });
            latch.await(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TUFutureCellInfoTask", "Cell info update failed.", e);
        }
        return fresh.get() != null ? fresh.get() : telephonyManager.getAllCellInfo();
    }
}
