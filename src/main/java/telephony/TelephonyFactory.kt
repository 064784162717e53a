package telephony

import android.content.Context
import android.telephony.TelephonyManager
import app.device.DeviceSdk
import cellinfo.DeviceContext

class TelephonyFactory(private val context: Context, private val deviceSdk: DeviceSdk) {
    private val deviceContext by lazy {
        DeviceContext(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?, deviceSdk)
    }

    fun create(): DeviceContext = deviceContext
}
