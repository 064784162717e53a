package app.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import speedtest2.SpeedtestResultPuller

/**
 * Computes the header statistics off the main thread and posts them.
 */
class LoadHeaderStats(private val viewModel: MapAndStatsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val stats = withContext(Dispatchers.IO) { SpeedtestResultPuller(viewModel.speedtestResultPuller)() }
        viewModel.postViewState(MapUiState.UpdateHeaderStats(stats))
    }
}
