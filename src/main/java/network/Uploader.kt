package network

/**
 * Sends a payload to a URL and reports the outcome to its listener.
 */
internal interface Uploader {
    fun upload(url: String, payload: ByteArray, headers: Map<String, String>, attemptNumber: Int)

    fun setListener(listener: UploadListener)

    interface UploadListener {
        fun onResult(result: RequestResult)

        fun onProgress(sent: Int, total: Int)
    }
}
