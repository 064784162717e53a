package network

/**
 * Fetches a URL and reports the body, or the failure, to its listener.
 */
internal interface Downloader {
    fun download(url: String, headers: HashMap<String, String>, attemptNumber: Int)

    fun setListener(listener: Listener?)

    interface Listener {
        fun onResult(rr: RequestResult)

        fun onProgress(progress: Int, total: Int)
    }
}
