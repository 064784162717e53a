/*
 * Builds the shared OkHttpClient with 30-second connect and read timeouts and a disk response
 * cache capped at 10 × 1024 × 1024 = 10,485,760 bytes, kept in a "meteor" folder under the app's
 * external cache directory.
 */
package app.injection

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext

object HttpClientDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(s: Scope, p: DefinitionParameters): OkHttpClient {
        return OkHttpClient.Builder().apply {
            // The write timeout is not set here, so OkHttp's default applies.
            connectTimeout(30L, TimeUnit.SECONDS)
            readTimeout(30L, TimeUnit.SECONDS)
            cache(Cache(
                File(
                    s.androidContext().externalCacheDir,
                    "meteor"
                ),
                10L * 1024 * 1024
            ))
        }.build()
    }
}
