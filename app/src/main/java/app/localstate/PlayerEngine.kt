/*
 * Builds the media playback parts from one Context: a disk cache, an OkHttp network factory,
 * cache-backed data source and media source factories, a bandwidth meter, new player builders and
 * default load controls. The cache and the two factories are made by MediaComponentFactory with
 * kinds 0, 1 and 2 on first use.
 */
package app.localstate

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import app.api.HttpClients
import app.config.MediaComponentFactory

/** Playback engine parts: media cache, data sources and player builders. */
class PlayerEngine(@JvmField val context: Context) {
    /** The on-disk video cache (MediaComponentFactory kind 0), opened on first use. */
    val cache: SimpleCache by lazy { MediaComponentFactory(this, 0).invoke() as SimpleCache }

    /** Network source under the cache, on the streaming HTTP client. */
    @JvmField val upstreamFactory: DataSource.Factory = OkHttpDataSource.Factory(HttpClients.streamClient)

    /**
     * Exposed as a Lazy object, so Java callers read it through getValue(), which builds it on the
     * first call.
     */
    @JvmField val cacheDataSourceFactory: Lazy<CacheDataSource.Factory> =
        lazy { MediaComponentFactory(this, 1).invoke() as CacheDataSource.Factory }

    @JvmField val mediaSourceFactory: Lazy<DefaultMediaSourceFactory> =
        lazy { MediaComponentFactory(this, 2).invoke() as DefaultMediaSourceFactory }

    @JvmField val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

    /**
     * Each call returns a new builder that is not yet given the factories above.
     */
    fun newPlayerBuilder(): ExoPlayer.Builder = ExoPlayer.Builder(context)

    companion object {
        @JvmStatic
        fun createLoadControl(): LoadControl = DefaultLoadControl.Builder().build()
    }
}
