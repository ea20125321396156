/*
 * Suspend lambda that empties the PlayerEngine's SimpleCache by removing every span of every key
 * it holds. It first copies the key set, then for each key copies its span set and removes each
 * span, so the loops walk copies rather than sets that removeSpan changes. The body runs straight
 * through without suspending.
 */
package app.config;

import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.SimpleCache;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.localstate.PlayerEngine;
import kotlin.ResultKt;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.TreeSet;

public final class CacheKeyPurger extends SuspendLambda implements Function2<Object, Object, Object> {
	public final PlayerEngine container;

	public CacheKeyPurger(PlayerEngine container, Continuation completion) {
		super(2, completion);
		this.container = container;
	}

	@Override
	public final Object invoke(Object value, Object completion) {
		CoroutineScope scope = (CoroutineScope) value;
		CacheKeyPurger purger = (CacheKeyPurger) create(scope, (Continuation) completion);
		Unit unit = Unit.INSTANCE;
		// invoke runs the body at once in a fresh instance and returns Unit, the same value the
		// body returns.
		purger.invokeSuspend(unit);
		return unit;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new CacheKeyPurger(this.container, completion);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		SimpleCache cache = this.container.getCache();
		HashSet keys;
		synchronized(cache) {
			// Copying the keys while holding the cache's monitor gives a snapshot that later
			// removals cannot change under the loop.
			keys = new HashSet<>(cache.getKeys());
		}

		Iterable keyList = CollectionsKt.toList(keys);
		SimpleCache target = this.container.getCache();
		// removes every cached span of every key
		for(String key : (Iterable<String>) keyList) {
			// The monitor is held for the whole key, from reading its spans to removing the last
			// one, so no other caller locking the cache sees that key half purged.
			synchronized(target) {
				NavigableSet spans;
				synchronized(target) {
					NavigableSet<CacheSpan> content = target.getCachedSpans(key);
					spans = !content.isEmpty() ? new TreeSet<>((Collection) content) : new TreeSet<>();
				}

				for(CacheSpan span : (NavigableSet<CacheSpan>) spans) {
					target.removeSpan(span);
				}
			}
		}
		return Unit.INSTANCE;
	}
}
