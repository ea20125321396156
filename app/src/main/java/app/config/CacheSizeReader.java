package app.config;

import androidx.media3.datasource.cache.SimpleCache;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import media.MediaContainer;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Returns the cache's total byte usage as a Long read under the cache lock. It never suspends.
 */
public final class CacheSizeReader extends SuspendLambda implements Function2 {
	public final MediaContainer container;

	public CacheSizeReader(MediaContainer container, Continuation completion) {
		super(2, completion);
		this.container = container;
	}

	@Override
	public final Object invoke(Object p0, Object p1) {
		CoroutineScope scope = (CoroutineScope) p0;
		return ((CacheSizeReader) create((Continuation) p1, scope)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Continuation completion, Object value) {
		return new CacheSizeReader(this.container, completion);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		SimpleCache cache = this.container.getCache();
		long totalSpace;
		synchronized(cache) {
			totalSpace = cache.totalSpace;
		}
		return new Long(totalSpace);
	}
}
