package app.config;

import app.localstate.LocalStateEntity;

/** Pairs a state row with a flag. */
public final class RowFlagContinuation extends H3.j_2 implements O3.f_2 {
    public LocalStateEntity row;
    public boolean flag;

    @Override
    public final Object h(Object row, Object flag, Object completion) {
        // A fresh instance is created for each call, so the row and flag stored here do not
        // persist between calls.
        RowFlagContinuation continuation = new RowFlagContinuation(3, (F3.d_2) completion);
        continuation.row = (LocalStateEntity) row;
        continuation.flag = (Boolean) flag;
        return continuation.m(B3.o_2.a);
    }

    @Override
    public final Object m(Object result) {
        r4.d_2.J(result);
        // The row and flag are returned as a pair, with the flag boxed.
        return new B3.h_2(row, Boolean.valueOf(flag));
    }

    public RowFlagContinuation(int arity, F3.d_2 completion) {
        super(arity, completion);
    }
}
