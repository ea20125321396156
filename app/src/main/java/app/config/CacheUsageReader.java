/*
 * Suspend lambda returning the number of bytes stored in the PlayerEngine's SimpleCache, boxed as
 * a Long; it computes the same value as CacheSizeReader by calling getCacheSpace under the cache's
 * monitor.
 */
package app.config;

import androidx.media3.datasource.cache.SimpleCache;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.localstate.PlayerEngine;
import kotlin.ResultKt;

public final class CacheUsageReader extends SuspendLambda implements Function2<Object, Object, Object> {
	public final PlayerEngine container;

	public CacheUsageReader(PlayerEngine container, Continuation completion) {
		super(2, completion);
		this.container = container;
	}

	@Override
	public final Object invoke(Object value, Object completion) {
		CoroutineScope scope = (CoroutineScope) value;
		// A new instance is created for each call and its body's result is passed straight back,
		// so the caller gets the byte count.
		return ((CacheUsageReader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new CacheUsageReader(this.container, completion);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		SimpleCache cache = this.container.getCache();
		long totalSpace;
		// Locking the cache object keeps this read from interleaving with changes made by other
		// callers that lock it.
		synchronized(cache) {
			totalSpace = cache.getCacheSpace();
		}
		return totalSpace;
	}
}
