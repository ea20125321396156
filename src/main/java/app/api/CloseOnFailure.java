package app.api;

/**
 * Cancels the call when the waiting coroutine is cancelled or fails.
 */
public final class CloseOnFailure implements O3.c_2 {
    public final int mode;
    public final n4.i_2 call;

    public CloseOnFailure(n4.i_2 call, int mode) {
        this.mode = mode;
        this.call = call;
    }

    @Override
    public final Object b(Object cause) {
        // Each mode does the same thing, so mode has no effect on the result.
        switch (mode) {
            case 0:
                {
                    this.call.d();
                    return B3.o_2.a;
                }
            default:
                {
                    this.call.d();
                    return B3.o_2.a;
                }
        }
    }
}
