/*
 * Suspend lambda that reads how many bytes the PlayerEngine's SimpleCache currently holds and
 * returns that count as a boxed Long. The read happens while holding the cache's monitor and never
 * suspends.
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

public final class CacheSizeReader extends SuspendLambda implements Function2<Object, Object, Object> {
	public final PlayerEngine container;

	public CacheSizeReader(PlayerEngine container, Continuation completion) {
		super(2, completion);
		this.container = container;
	}

	@Override
	public final Object invoke(Object value, Object completion) {
		CoroutineScope scope = (CoroutineScope) value;
		// Unlike CacheKeyPurger, invoke hands back the body's result, so the caller receives the
		// byte count rather than Unit.
		return ((CacheSizeReader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new CacheSizeReader(this.container, completion);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		SimpleCache cache = this.container.getCache();
		long totalSpace;
		synchronized(cache) {
			totalSpace = cache.getCacheSpace();
		}
		// Autoboxed to Long; callers should read it as a Number.
		return totalSpace;
	}
}
