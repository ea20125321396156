package app.config;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference that calls the target by kind. 0 forwards to refreshObservedConfig on the
 * receiver; no other kind is ever built.
 */
public final class RefreshFunction extends FunctionReferenceImpl implements Function2 {
	public final int kind;

	public RefreshFunction(int arity, Object receiver, Class clazz, String methodName, String methodSignature, int id, int kind) {
		super(arity, receiver, clazz, methodName, methodSignature, id);
		this.kind = kind;
	}

	@Override
	public final Object invoke(Object revision, Object completion) {
		switch(kind) {

			case 0:
				// The receiver must be an AppDependencies, or the cast throws.
				return ((AppDependencies) receiver).refreshObservedConfig((String) revision, (Continuation) completion);

			default:
				throw new IllegalStateException("Unknown kind " + kind);

		}
	}
}
