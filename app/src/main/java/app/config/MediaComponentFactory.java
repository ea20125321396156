/*
 * Builds the media3 pieces a PlayerEngine plays through, chosen by kind: kind 0 the SimpleCache,
 * kind 1 a CacheDataSource.Factory over that cache and the engine's upstream factory, and other
 * kinds a DefaultMediaSourceFactory whose data sources go through the cache factory.
 */
package app.config;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.FileDataSource;
import kotlin.jvm.functions.Function0;
import app.localstate.PlayerEngine;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.datasource.DefaultDataSource;

import java.io.File;

public final class MediaComponentFactory implements Function0 {
	public final int kind;
	public final PlayerEngine owner;

	public MediaComponentFactory(PlayerEngine owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object invoke() {
		switch(kind) {

			case 0: {
				PlayerEngine container = owner;
				// NoOpCacheEvictor never evicts, so the "video" folder grows until spans are
				// removed, for example by CacheKeyPurger; media3 allows one SimpleCache per folder
				// at a time, so this must not run again while an earlier cache is live.
				return new SimpleCache(new File(container.context.getCacheDir(), "video"), new NoOpCacheEvictor(),
						new StandaloneDatabaseProvider(container.context));
			}

			case 1: {
				CacheDataSource.Factory factory = new CacheDataSource.Factory();
				factory.setCacheReadDataSourceFactory(new FileDataSource.Factory());
				PlayerEngine container = owner;
				factory.setCache(container.getCache());
				factory.setUpstreamDataSourceFactory(container.upstreamFactory);
				// After a cache read or write error the request continues from upstream instead of
				// failing.
				factory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
				return factory;
			}

			default: {
				PlayerEngine container = owner;
				// DefaultDataSource uses the given factory for network URIs and handles local
				// schemes itself.
				return new DefaultMediaSourceFactory(new DefaultDataSource.Factory(container.context, container.cacheDataSourceFactory.getValue()));
			}

		}
	}
}
