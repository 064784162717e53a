package com.raltatia.sdk.common.measurements.videotest.customexoplayer

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import playerversion.ExoPlayerVersionChecker

/**
 * Picks the data source factory type from the detected library version, so callers need not depend
 * on which factory class the linked library provides.
 */
class ExoDataSourceFactoryProvider(
    private val versionChecker: ExoPlayerVersionChecker
) {

    /**
     * Creates a [DataSource.Factory] using the best available implementation for the underlying lib version
     * @param userAgent The user agent to target when opening connections
     * @return A [DataSource.Factory]
     */
    fun createDataSourceFactory(userAgent: String): DataSource.Factory =
        if (versionChecker.supportsDefaultHttpDataSourceFactory()) {
            DefaultHttpDataSourceFactory(userAgent)
        } else {
            // The newer factory takes no constructor arguments, so the user agent is set on it
            // after creation.
            DefaultHttpDataSource.Factory().apply {
                setUserAgent(userAgent)
            }
        }

}
