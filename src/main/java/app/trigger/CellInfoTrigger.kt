/*
 * Signals a possible trigger state change each time the DeviceContext reports new cell
 * information.
 */
package app.trigger

import android.telephony.CellInfo
import cellinfo.DeviceContext
import app.device.TelephonyPhoneStateReceiver
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType

class CellInfoTrigger(
        private val deviceContext: DeviceContext
) : TriggerBase() {

    override val triggerType: TriggerType = TriggerType.CELL_TRIGGER

    override val states: List<TriggerState> = listOf(
        TriggerState.GSM_CELL,
        TriggerState.LTE_CELL,
        TriggerState.NR_CELL,
        TriggerState.CDMA_CELL,
        TriggerState.WCDMA_CELL
    )

    init {
        val cellsInfoChangedListener = object : TelephonyPhoneStateReceiver.CellsInfoChangedListener {
            // The reported list is ignored, so even an empty or unchanged list causes a
            // notification.
            override fun onCellsInfoChanged(cellsInfo: List<CellInfo>) {
                notifyStateChanged()
            }
        }

        // Registered only while the phone state receiver is listening
        deviceContext.addCellsInfoChangedListener(cellsInfoChangedListener)
    }
}
