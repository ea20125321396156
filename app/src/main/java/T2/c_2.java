/** EventLogger's error-chain lambdas: kind 3 steps to a throwable's cause, kind 4 names its class. */
package T2;

import kotlin.jvm.functions.Function1;

public final class c_2 implements Function1 {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        Throwable throwable = (Throwable) value;
        switch (kind) {
            case 3:
                return throwable.getCause();
            default:
                return throwable.getClass().getSimpleName();
        }
    }
}
