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
 * Returns the cache's total space in bytes as a Long, for example 52428800 for 50 MB. It never
 * suspends.
 */
public final class CacheUsageReader extends SuspendLambda implements Function2 {
	public final MediaContainer container;

	public CacheUsageReader(MediaContainer container, Continuation completion) {
		super(2, completion);
		this.container = container;
	}

	@Override
	public final Object invoke(Object p0, Object p1) {
		CoroutineScope scope = (CoroutineScope) p0;
		return ((CacheUsageReader) create((Continuation) p1, scope)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Continuation completion, Object value) {
		return new CacheUsageReader(this.container, completion);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		SimpleCache cache = this.container.getCache();
		long totalSpace;
		// totalSpace is read under the cache lock so the value does not tear against concurrent
		// writes.
		synchronized(cache) {
			totalSpace = cache.totalSpace;
		}
		return new Long(totalSpace);
	}
}
