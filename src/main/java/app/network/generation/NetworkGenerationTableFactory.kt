package app.network.generation

import app.tasks.data.NetworkStateRepository
import telephony.TelephonyFactory

class NetworkGenerationTableFactory(
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory
) {
    fun create(): NetworkGenerationTable = NetworkGenerationTable(networkStateRepository, telephonyFactory)
}
