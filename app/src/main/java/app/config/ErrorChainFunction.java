/** EventLogger's error-chain lambdas: kind 3 steps to a throwable's cause, kind 4 names its class. */
package app.config;

import kotlin.jvm.functions.Function1;

public final class ErrorChainFunction implements Function1 {
    public final int kind;

    public ErrorChainFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        Throwable throwable = (Throwable) value;
        switch (kind) {
            // A null cause ends generateSequence, so the chain stops at the root throwable.
            case 3:
                return throwable.getCause();
            // Every kind other than 3 returns the simple class name.
            default:
                return throwable.getClass().getSimpleName();
        }
    }
}
