/*
 * Manifest checker that reports every URL as live without any network access.
 */
package app.manifest

import network.Downloader

internal class AcceptAllChecker(downloader: Downloader) : ManifestChecker {
    override fun isLive(url: String) = true
}
