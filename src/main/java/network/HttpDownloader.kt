package network

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads by HTTP(S) GET on the calling thread, tagged for traffic accounting; a response
 * other than 2xx is an error.
 */
internal class HttpDownloader(private val trafficStatsTagger: TrafficStatsTagger) : Downloader {
    @Volatile
    private var listener: Downloader.Listener? = null

    override fun setListener(listener: Downloader.Listener?) {
        this.listener = listener
    }

    override fun download(url: String, headers: HashMap<String, String>, attemptNumber: Int) {
        trafficStatsTagger.tagThread(Thread.currentThread())
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            headers.forEach { (field, value) -> connection.setRequestProperty(field, value) }
            if (connection.responseCode !in 200..299) {
                listener?.onResult(RequestResult.UnknownError(message = "HTTP ${connection.responseCode}"))
                return
            }
            val total = connection.contentLength
            val body = ByteArrayOutputStream()
            connection.inputStream.use { input ->
                val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    body.write(buffer, 0, read)
                    listener?.onProgress(body.size(), total)
                }
            }
            listener?.onResult(RequestResult.Success(body.toByteArray()))
        } catch (e: Exception) {
            listener?.onResult(RequestResult.UnknownError(e, e.message ?: ""))
        } finally {
            connection.disconnect()
            trafficStatsTagger.untagThread(Thread.currentThread())
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10000
    }
}
