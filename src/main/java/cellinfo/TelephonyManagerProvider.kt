package cellinfo

import android.content.Context
import android.telephony.TelephonyManager

class TelephonyManagerProvider(private val context: Context) {
    fun telephonyManager(): TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
}
