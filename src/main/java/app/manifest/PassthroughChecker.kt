/*
 * Manifest checker whose isLive answers true for every URL, doing no I/O.
 */
package app.manifest

import network.Downloader

internal class PassthroughChecker(downloader: Downloader) : ManifestChecker {
    override fun isLive(url: String) = true
}
