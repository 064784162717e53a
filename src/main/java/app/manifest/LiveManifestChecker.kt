/*
 * Decides whether a URL is a live DASH manifest in two network steps. First it opens a connection
 * through the DumpError fetcher, with the current thread tagged for traffic stats, and keeps only
 * the response code and headers. A DASH response that is not a redirect then triggers a full
 * download through the Downloader. The listener's result settles the answer, and the method waits
 * at most two seconds for it.
 */
package app.manifest

import fetcher.DumpError
import network.ConnectionDetail
import network.Downloader
import network.RequestResult
import network.TrafficStatsTagger
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class LiveManifestChecker(
    private val downloader: Downloader,

    private val connectionDetailsFetcher: DumpError
) : ManifestChecker {



    @Throws(InterruptedException::class)
    override fun isLive(url: String):Boolean
    {
       val fetcher = connectionDetailsFetcher
       var connection: HttpURLConnection? = null
       val mapper = try {
           (fetcher.trafficStatsTagger as TrafficStatsTagger).tagThread(Thread.currentThread())
           connection = fetcher.openConnection(url)
           ConnectionDetail(connection.responseCode, connection.headerFields)
       } catch (e: Exception) {
           ConnectionDetail()
       } finally {
           // Runs whether or not the request failed, so the connection is closed and the thread
           // untagged before any download starts.
           connection?.disconnect()
           (fetcher.trafficStatsTagger as TrafficStatsTagger).untagThread(Thread.currentThread())
       }

       // A missing header or header map gives "Unknown", which fails the DASH check and returns
       // false.
       val contentType=mapper.headers?.get("content-type")?.get(0) ?: "Unknown"

        if(contentType =="application/dash+xml")
        {
            val responseCode=mapper.responseCode

            return if(responseCode==302|| responseCode==301 || responseCode==303)
            {
                false
            }else{
                var status = true

                // Released once the manifest download has finished
                val cdl = CountDownLatch(1)
                // Every result counts the latch down once. A successful body containing the marker
                // string, or an UnknownError, sets status to false; any other result leaves it
                // true.
                downloader.setListener(object : Downloader.Listener {
                    override fun onResult(rr: RequestResult) {
                        if(rr is RequestResult.Success)
                        {
                            val string = String(rr.data)
                            if(string.contains("FBWasLive"))
                            {

                                status=false
                                cdl.countDown()
                                return

                            }

                        }

                        if(rr is RequestResult.UnknownError)
                        {

                            status=false

                            cdl.countDown()
                            return
                        }
                        cdl.countDown()
                    }


                    override fun onProgress(progress: Int, total: Int) {

                    }
                })
                try {
                    downloader.download(url, HashMap(), 0)
                }catch (e: Exception)
                {

                }
                // If no result arrives within 2000 ms, status is returned unchanged, so a timeout,
                // including one after a swallowed download exception, reads as live.
                cdl.await(2000, TimeUnit.MILLISECONDS)
                downloader.setListener(null)

                status
            }
        }else{
            return false
        }
    }
}
