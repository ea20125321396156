/*
 * Function reference to SystemClock.elapsedRealtime, shared through one static instance; each
 * invoke returns milliseconds since boot as a boxed Long, a clock that wall-clock changes do not
 * move. SessionLifecycleObserver passes it on as the clock ConfigCollector reads.
 */
package app.config;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeSupplier extends FunctionReferenceImpl implements Function0 {
	public static final ElapsedRealtimeSupplier elapsedRealtimeSource = new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

	@Override
	public final Object invoke() {
		return SystemClock.elapsedRealtime();
	}

	public ElapsedRealtimeSupplier(int arity, Class clazz, String methodName, String methodSignature, int id) {
		super(arity, clazz, methodName, methodSignature, id);
	}
}
