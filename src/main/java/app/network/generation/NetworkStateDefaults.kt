package app.network.generation

/**
 * The shared state a table made without a repository starts from.
 */
class NetworkStateDefaults {
    companion object {
        var instance: NetworkStateDefaults? = null
    }
}
