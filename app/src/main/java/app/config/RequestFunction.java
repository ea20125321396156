package app.config;

import app.api.VideoApiClient;

public final class RequestFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function4 {
    public RequestFunction(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, flags, owner, receiver, name, signature);
    }

    @Override
    public final Object f(Object first, Object second, Object third, Object completion) {
        String sessionToken = (String) first;
        String sortBy = (String) second;
        String search = (String) third;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) completion;
        VideoApiClient client = (VideoApiClient) this.l;
        g4.e_2 defaultDispatcher = Z3.J_2.a;
        // The request always runs on the g4.d_2.m dispatcher. The defaultDispatcher local above is
        // not used.
        return Z3.B_2.B(g4.d_2.m, new k3.x_2(null, sortBy, sessionToken, search, client), continuation);
    }

}
