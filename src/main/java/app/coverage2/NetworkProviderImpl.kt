package app.coverage2

import android.net.Uri
import app.coverage.NetworkQueryParams
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException

/**
 * Asks the coverage API which operators have coverage in the query's bounding box.
 */
class NetworkProviderImpl(
    private val client: OkHttpClient,
    moshi: Moshi,
    private val apiUrl: String
) : NetworkProvider {

    private val adapter: JsonAdapter<List<OperatorNetwork>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, OperatorNetwork::class.java))

    override fun getNetworks(params: NetworkQueryParams): ArrayList<OperatorNetwork> {
        val url = Uri.parse(apiUrl).buildUpon()
            .appendPath("operators")
            .appendQueryParameter("maxLat", params.maxLat.toString())
            .appendQueryParameter("maxLng", params.maxLng.toString())
            .appendQueryParameter("minLat", params.minLat.toString())
            .appendQueryParameter("minLng", params.minLng.toString())
            .appendQueryParameter("zoom", params.zoom.toString())
            .apply {
                params.networkTypes.forEach { appendQueryParameter("netwkType[]", it) }
                params.networkIds.forEach { appendQueryParameter("netwkID[]", it.toString()) }
            }
            .build().toString()
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body == null) {
                    Timber.w("operator list: HTTP %d", response.code)
                    ArrayList()
                } else {
                    ArrayList(adapter.fromJson(body) ?: emptyList())
                }
            }
        } catch (e: IOException) {
            Timber.w(e, "operator list")
            ArrayList()
        }
    }
}
