package app.manifest

/**
 * Decides whether the manifest at a URL belongs to a stream that is live now.
 */
interface ManifestChecker {
    fun isLive(url: String): Boolean
}
