/*
 * Builds summary stats from three store counts: total tests, distinct locations and the fraction
 * of tests on cell, logging each as it is read on the calling thread.
 */
package speedtest2

import logging.fLog
import logging.flogERROR
import stats.SpeedTestStats

class SpeedtestResultPuller(
    private val repository: SpeedTestRepository
) {
    operator fun invoke() : SpeedTestStats{
        // Stays empty if any count or the construction throws; the error is logged and not
        // rethrown.
        var speedTestStats = SpeedTestStats() //Empty
        try {
            val testsCount = repository.speedTestDao.getCount()
            "*found total tests: $testsCount".fLog()
            val locationsCount = repository.speedTestDao.countLocations()
            "*found distinct locations: $locationsCount".fLog()

            // For example, 3 cell tests out of 12 gives 0.25.
            val iterationsCount = repository.speedTestDao.countMobileTests()
            // share of the tests that ran on cell; zero when there are no tests
            val testsPerMeasurementCpm =  if(testsCount>0) (iterationsCount*1.0f)/testsCount else 0.0f
            "*found total tests on cell: $testsPerMeasurementCpm".fLog()

            speedTestStats = SpeedTestStats(
                testsCount,locationsCount, testsPerMeasurementCpm )
        } catch (e: Exception) {
            "SpeedtestResultPuller".flogERROR(e)
        }
       return  speedTestStats
    }
}
