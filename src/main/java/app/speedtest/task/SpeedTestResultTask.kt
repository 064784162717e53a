/*
 * Stores a speed test result off the main thread, then updates the speed test screen.
 * doInBackground inserts the row and writes the returned id into the result. onPostExecute runs on
 * the main thread. It casts the callback to SpeedtestEventListener and feeds the result to its
 * fragment's adapter. It then stops the upload meter and, when a results listener and a context
 * exist, reports completion and refreshes the connection info.
 */
package app.speedtest.task

import android.os.AsyncTask
import app.db.CacheRowStore
import app.network.NetworkType
import app.network.NetworkUiState
import model.SpeedTestResult
import speedtest2.SpeedTestFragment
import speedtest2.SpeedtestEventListener

class SpeedTestResultTask(
    private val speedTestResult: SpeedTestResult?,
    private val callback: ResultCallback?,
    private val resultStore: CacheRowStore
) : AsyncTask<Void?, Void?, SpeedTestResult?>() {

    /**
     * Declares no members; onPostExecute needs the callback to be a SpeedtestEventListener.
     */
    interface ResultCallback

    override fun doInBackground(vararg params: Void?): SpeedTestResult? {
        // A null result skips the insert and yields null.
        val result = speedTestResult ?: return null
        // The stored row id is written back into the same object, so later steps see it.
        val id = resultStore.insertRow(result)
        result.id = id
        return result
    }

    override fun onPostExecute(speedTestResult: SpeedTestResult?) {
        if (callback != null) {
            // A non-null result is required whenever a callback is given.
            val result = speedTestResult!!
            val fragment = (callback as SpeedtestEventListener).fragment
            // The fragment's startTime receives the stored row id.
            fragment.startTime = result.id
            val appAdapter = fragment.appAdapter
            appAdapter.resultsReady = true
            appAdapter.latestResult = result
            // The flags are set before the notify call, so the redraw shows the new result.
            appAdapter.notifyDataSetChanged()
            fragment.uploadMeteor.stop()
            fragment.resultsListener?.apply {
                onSpeedTestFinished(result)
                fragment.context?.let {
                    // 0 is a mobile connection, 1 is Wi-Fi, anything else is none
                    val networkType = when (result.connectionType) {
                        0 -> NetworkType.MOBILE
                        1 -> NetworkType.WIFI
                        else -> NetworkType.NONE
                    }
                    // A missing network name or IP address becomes an empty string.
                    val networkState = NetworkUiState(
                        timestamp = result.time,
                        networkType = networkType,
                        connectionType = result.connectionType,
                        networkName = result.networkName ?: "",
                        ipAddress = result.internalIp ?: "",
                    )
                    SpeedTestFragment.updateConnectionInfo(fragment, it, true, networkState)
                }
            }
        }
    }
}
