package app.config;

import android.content.Context;

import cache.CacheDataSourceFactory;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import kotlin.Lazy;
import androidx.media3.database.StandaloneDatabaseProvider;
import datasource.FileDataSourceFactory;
import kotlin.jvm.functions.Function0;
import media.MediaContainer;
import media.NetworkDataSourceFactory;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import upstream.DefaultDataSourceFactory;

import java.io.File;

/**
 * Builds media components by kind: 0 is the cache, 1 is the cache data source factory, and any
 * other value is the media source factory.
 */
public final class MediaComponentFactory implements Function0 {
	public final int kind;
	public final MediaContainer owner;

	public MediaComponentFactory(MediaContainer owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object invoke() {
		switch(kind) {

			case 0: {
				MediaContainer container = owner;
				// The cache lives in a "video" folder under the cache directory with no eviction,
				// so it grows until it is purged explicitly.
				return new SimpleCache(new File(((Context) container.context).getCacheDir(), "video"), new NoOpCacheEvictor(),
						new StandaloneDatabaseProvider(((Context) container.context).getApplicationContext(), "exoplayer_internal.db", null, 1));
			}

			case 1: {
				CacheDataSourceFactory factory = new CacheDataSourceFactory();
				factory.cacheReadDataSourceFactory = new FileDataSourceFactory();
				MediaContainer container = owner;
				factory.cache = container.getCache();
				factory.upstreamDataSourceFactory = (NetworkDataSourceFactory) container.upstreamFactory;
				// The value 2 is passed through unchanged as the factory's flags.
				factory.flags = 2;
				return factory;
			}

			default: {
				MediaContainer container = owner;
				// Reads the cache data source factory through the lazy, so the factory is built on
				// first use.
				return new DefaultMediaSourceFactory(new DefaultDataSourceFactory((Context) container.context, (CacheDataSourceFactory) ((Lazy) container.cacheDataSourceFactory).getValue()));
			}

		}
	}
}
