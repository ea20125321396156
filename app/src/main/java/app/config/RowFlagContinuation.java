/*
 * Suspending lambda of three arguments that pairs a LocalStateEntity row with a Boolean flag.
 * invoke creates a fresh instance for each call, so concurrent calls never share a row or a flag.
 * The lambda then returns the kotlin.Pair directly without suspending.
 */
package app.config;

import app.localstate.LocalStateEntity;

/** Pairs a state row with a flag. */
public final class RowFlagContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    public LocalStateEntity row;
    public boolean flag;

    @Override
    public final Object invoke(Object row, Object flag, Object completion) {
        RowFlagContinuation continuation = new RowFlagContinuation(3, (kotlin.coroutines.Continuation) completion);
        continuation.row = (LocalStateEntity) row;
        // Unboxing throws if flag is null or is not a Boolean.
        continuation.flag = (Boolean) flag;
        return continuation.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown here instead of being paired.
        kotlin.ResultKt.throwOnFailure(result);
        return new kotlin.Pair(row, Boolean.valueOf(flag));
    }

    public RowFlagContinuation(int arity, kotlin.coroutines.Continuation completion) {
        super(arity, completion);
    }
}
