/*
 * Suspend lambda used by ActionRunner's kind 0 flow: for each emitted revision, create makes a
 * copy holding that revision and invokeSuspend completes the shared deferred with it. A
 * CompletableDeferred completes only once, so after the first revision the call has no effect.
 */
package app.config;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;
import kotlin.ResultKt;

public final class RefreshSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
	public Object value;
	public final CompletableDeferred sink;

	public RefreshSuspendLambda(CompletableDeferred sink, Continuation completion) {
		super(2, completion);
		this.sink = sink;
	}

	@Override
	public final Object invoke(Object value, Object completion) {
		String revision = (String) value;
		RefreshSuspendLambda lambda = (RefreshSuspendLambda) create(revision, (Continuation) completion);
		Unit unit = Unit.INSTANCE;
		lambda.invokeSuspend(unit);
		return unit;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		RefreshSuspendLambda lambda = new RefreshSuspendLambda(sink, completion);
		// The revision must be stored before invokeSuspend runs; the instance built by
		// ActionRunner keeps a null value and serves only to create these copies.
		lambda.value = value;
		return lambda;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		sink.complete((String) value);
		return Unit.INSTANCE;
	}
}
