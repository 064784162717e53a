/*
 * Holds the accumulated results of one speed test run as a Parcelable set of mutable fields that
 * callers read and overwrite in place. Every field defaults to zero, false or null, so a
 * no-argument instance serves as an empty result. @Parcelize generates the parceling code from the
 * constructor properties, and the open class can be subclassed.
 */
package speedtest

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
open class SpeedTestResultParcel(
        var startTime: Long = 0,
        var endTime: Long = 0,
        var pingCount:Int = 0,
        var lostPings:Int = 0,
        var signalLevel:Int = 0,
        var downloadBytes:Long = 0,
        var uploadBytes:Long = 0,
        var averageJitter:Float = 0.0f,
        var downloadDone:Boolean = false,
        var uploadDone:Boolean = false,
        var pingDone:Boolean = false,
        var latencyMin:Long = 0,
        var latencyMax:Long = 0,
        var downloadSpeed:Double = 0.0,
        var uploadSpeed:Double = 0.0,
        var serverName:String? = null,
        var serverHost:String? = null,
        var serverCity:String? = null,
        var publicIp:String? = null,
        var networkType:String? = null,
        var ispName:String? = null,
        var connectionType: Int = 0,
        var carrier:String? = null,
        var wifiFrequency:Int = 0,
        var wifiSpeed:Int = 0,
        var testId:String? = null,
        var jobId: String? = null,
        var startEpoch:Long = 0,
        var endEpoch:Long = 0)

    : Parcelable{


}
