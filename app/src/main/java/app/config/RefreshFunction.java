package app.config;

import kotlin.coroutines.Continuation;
import descriptors.Descriptor;
import kotlin.jvm.functions.Function2;
import intrinsics.FunctionReference;
import nodes.NodeHost;
import values.ValueHolder;

/**
 * Function reference that calls the target by kind. 0 forwards to refreshObservedConfig on the
 * receiver, and any other kind forwards to NodeHost.handle.
 */
public final class RefreshFunction extends FunctionReference implements Function2 {
	public final int kind;

	public RefreshFunction(int arity, Object receiver, Class clazz, String methodName, String methodSignature, int id, int kind) {
		super(arity, id, clazz, receiver, methodName, methodSignature);
		this.kind = kind;
	}

	@Override
	public final Object invoke(Object p0, Object p1) {
		switch(kind) {

			case 0:
				// The receiver must be an AppDependencies, or the cast throws.
				return ((AppDependencies) receiver).refreshObservedConfig((String) p0, (Continuation) p1);

			default:
				return NodeHost.handle((NodeHost) receiver, (ValueHolder) p0, (Descriptor) p1);

		}
	}
}
