package app.injection

import di.ParametersHolder
import di.Scope
import http.HttpCache
import http.HttpClient
import java.io.File
import java.util.concurrent.TimeUnit
import timeout.timeout
import util.context

object HttpClientDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(s: Scope, p: ParametersHolder): HttpClient {
        return HttpClient(HttpClient.Builder().apply {
            // Connect and read each get a 30 second limit.
            connectTimeout = timeout("timeout", 30L, TimeUnit.SECONDS)
            readTimeout = timeout("timeout", 30L, TimeUnit.SECONDS)
            // The cache lives in a "meteor" folder under the external cache directory and is
            // capped at 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB).
            cache = HttpCache(
                File(
                    s.context().externalCacheDir,
                    "meteor"
                ),
                10 * 1024 * 1024
            )
        })
    }
}
