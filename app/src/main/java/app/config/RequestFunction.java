/*
 * Bound function reference that runs a video search on the VideoApiClient given as receiver.
 * invoke takes a session token, a sort key, a search text and a continuation, then suspends in
 * withContext while a SearchVideos block performs the request.
 */
package app.config;

import app.api.SearchVideos;
import app.api.VideoApiClient;

public final class RequestFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function4 {
    public RequestFunction(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        // The superclass takes receiver before owner and flags last, so the arguments are
        // reordered here.
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object completion) {
        String sessionToken = (String) first;
        String sortBy = (String) second;
        String search = (String) third;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) completion;
        VideoApiClient client = (VideoApiClient) this.receiver;
        // The request always runs on the Dispatchers.IO dispatcher.
        return kotlinx.coroutines.BuildersKt.withContext(kotlinx.coroutines.Dispatchers.getIO(), new SearchVideos(null, sortBy, sessionToken, search, client), continuation);
    }

}
