/*
 * Callback that cancels the wrapped OkHttp call and returns Unit when invoked. Both mode branches
 * run the same cancel, so the mode value never changes what happens.
 */
package app.api;

public final class CloseOnFailure implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final okhttp3.Call call;

    public CloseOnFailure(okhttp3.Call call, int mode) {
        this.mode = mode;
        this.call = call;
    }

    @Override
    public final Object invoke(Object cause) {
        // The cause argument is ignored, and every mode value ends in a cancel of the same call.
        switch (mode) {
            case 0:
                {
                    this.call.cancel();
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    this.call.cancel();
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
