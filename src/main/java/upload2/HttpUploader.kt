/*
 * POSTs a byte payload over HTTPS, reporting write progress and a final result to an optional
 * listener. The thread is tagged for traffic stats for the whole call. Socket, timeout, SSL and
 * connect failures trigger recursive retries until attempt 3. Other failures map to result types,
 * and only non-IO exceptions go to the crash reporter.
 */
package upload2

import app.log.LogCallback
import network.RequestResult
import network.TrafficStatsTagger
import network.Uploader
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

internal class HttpUploader(
    private val trafficStatTagger: TrafficStatsTagger,
    private val crashReporter: LogCallback
) : Uploader {

    /**
     * Stays null until setListener is called; until then every progress and result callback is
     * skipped.
     */
    private var listener: Uploader.UploadListener? = null

    override fun upload(
        url: String,
        payload: ByteArray,
        headers: Map<String, String>,
        attemptNumber: Int
    ) {
        try {
            // The outer finally untags the thread, so tagging is undone on success and on failure
            // alike.
            trafficStatTagger.tagThread(Thread.currentThread())

            with(URL(url).openConnection() as HttpsURLConnection) {
                requestMethod = "POST"
                // Connect and read timeouts are each 60000 ms, which is 60 seconds.
                connectTimeout = 60000
                readTimeout = 60000
                doOutput = true
                doInput = true
                useCaches = false

                headers.forEach { (field, value) ->
                    setRequestProperty(field, value)
                }

                try {
                    BufferedOutputStream(outputStream).use { writePayload(it, payload) }
                    responseCode // Cause the request to send - otherwise no request is sent.
                } finally {
                    // Disconnecting in finally closes the connection even when writing or reading
                    // the response code throws.
                    disconnect()
                }
                // Success is reported only when the write and the response read finish without an
                // exception.
                listener?.onResult(RequestResult.Success())
            }
        } catch (e: Exception) {
            handleFailure(e, url, payload, headers, attemptNumber)
        } finally {
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    private fun writePayload(outputStream: OutputStream, payload: ByteArray) {
        // Payloads under 4096 bytes go out in one write with a single progress callback.
        if (payload.size < CHUNK_SIZE) {
            outputStream.write(payload, 0, payload.size)
            outputStream.flush()
            listener?.onProgress(payload.size, payload.size)
        } else {
            // For example, a 10000-byte payload is written from offsets 0, 4096 and 8192. The last
            // chunk is 1808 bytes, and progress reports 4096, 8192 and 10000.
            for (startIndex in payload.indices step CHUNK_SIZE) {
                val chunkSize =
                    if (startIndex + CHUNK_SIZE <= payload.size) CHUNK_SIZE else payload.size - startIndex
                outputStream.write(payload, startIndex, chunkSize)
                outputStream.flush()
                listener?.onProgress(startIndex + chunkSize, payload.size)
            }
        }
    }

    private fun handleFailure(
        e: Exception,
        url: String,
        payload: ByteArray,
        headers: Map<String, String>,
        attemptNumber: Int
    ) {
        when {
            // For example, a first attempt of 1 can retry up to attempt 3. A failure at attempt 3
            // reports Loading instead of retrying.
            e is SocketException || e is SocketTimeoutException || e is SSLException || e is ConnectException -> {
                when {
                    attemptNumber == MAX_NUMBER_OF_ATTEMPTS -> listener?.onResult(
                        RequestResult.Loading
                    )
                    else -> upload(url, payload, headers, attemptNumber + 1)
                }
            }
            // Host lookup and routing failures are not retried.
            e is UnknownHostException || e is NoRouteToHostException -> listener?.onResult(
                RequestResult.Loading
            )
            // Any remaining IOException becomes UnknownError without a crash report.
            e is IOException -> listener?.onResult(RequestResult.UnknownError(e))
            else -> {
                // Only non-IO exceptions reach the crash reporter.
                listener?.onResult(RequestResult.UnknownError(e))
                crashReporter.onException("Upload failed due to an unhandled error", e)
            }
        }
    }

    override fun setListener(listener: Uploader.UploadListener) {
        this.listener = listener
    }
}

private const val CHUNK_SIZE = 1024 * 4

private const val MAX_NUMBER_OF_ATTEMPTS = 3
