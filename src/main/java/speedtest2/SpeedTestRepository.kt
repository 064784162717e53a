/*
 * Exposes the store's worst result, best result and results since a time as suspend calls, each
 * run on the IO dispatcher.
 */
package speedtest2

import app.db.CacheRowStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.SpeedTestResult

/**
 * The store is public; SpeedtestResultPuller reads counts from it directly, on its own thread.
 */
class SpeedTestRepository(
    val speedTestDao: CacheRowStore
) {
    suspend fun getWorstResult(): SpeedTestResult = withContext(Dispatchers.IO) {
        speedTestDao.findWorst()

    }

    suspend fun getBestResult(): SpeedTestResult = withContext(Dispatchers.IO) {
        speedTestDao.findBest()
    }

    suspend fun getResultsFromTime(time: Long): List<SpeedTestResult> =withContext(Dispatchers.IO) {
        speedTestDao.findAllSince(time)
    }
}
