package app.device

import android.telephony.CellInfo
import android.telephony.PhoneStateListener

/**
 * Hands the platform's cell info updates to the registered listeners.
 */
@Suppress("DEPRECATION")
class TelephonyPhoneStateReceiver : PhoneStateListener() {
    private val listeners = ArrayList<CellsInfoChangedListener>()

    fun addListener(listener: CellsInfoChangedListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
        val cells = cellInfo ?: return
        synchronized(listeners) { ArrayList(listeners) }.forEach { it.onCellsInfoChanged(cells) }
    }

    interface CellsInfoChangedListener {
        fun onCellsInfoChanged(cellsInfo: List<CellInfo>)
    }
}
