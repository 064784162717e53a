package app.manifest

import network.Downloader

class PassthroughChecker(downloader: Downloader) : ManifestChecker {
    /**
     * Always reports live without fetching the url.
     */
    override fun isLive(url: String) = true
}
