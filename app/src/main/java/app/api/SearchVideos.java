/** Body of VideoApiClient.searchVideos: GET {base}/api/search?session=&sort=&q= parsed as a video list. */
package app.api;

/**
 * A two-argument suspend lambda whose four fields are the captured call arguments; invoke makes a
 * fresh copy through create, then runs invokeSuspend with Unit.
 */
public final class SearchVideos extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String sortBy;
    public final String sessionToken;
    public final String search;
    public final VideoApiClient client;

    public SearchVideos(kotlin.coroutines.Continuation completion, String sortBy, String sessionToken, String search, VideoApiClient client) {
        super(2, completion);
        this.sortBy = sortBy;
        this.sessionToken = sessionToken;
        this.search = search;
        this.client = client;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SearchVideos) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // The scope value is ignored; only the captured arguments are copied, so each run has its
        // own state.
        return new SearchVideos(completion, sortBy, sessionToken, search, client);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // A failed resumption result is rethrown here, before any request is built.
            kotlin.ResultKt.throwOnFailure(result);
            // addQueryParameter percent-encodes each value, so a query holding spaces or "&" stays
            // one parameter; a malformed base makes HttpUrl.get throw, which the catch rethrows.
            okhttp3.HttpUrl url = okhttp3.HttpUrl.get(VideoApiClient.trimTrailingSlash(client) + "/api/search").newBuilder()
                    .addQueryParameter("session", sessionToken)
                    .addQueryParameter("sort", sortBy)
                    .addQueryParameter("q", search)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder().url(url).get().build();
            // Runs blocking on the caller's IO dispatcher; a non-2xx status or empty body throws.
            try (okhttp3.Response response = HttpClients.standardClient.newCall(request).execute()) {
                int code = response.code();
                if (!response.isSuccessful()) {
                    // The status travels with the exception, so a 404 gives the message "HTTP 404"
                    // and the code 404.
                    throw new HttpStatusException("HTTP " + code, code);
                }
                okhttp3.ResponseBody body = response.body();
                if (body == null) {
                    throw new EmptyBodyException("\u54cd\u5e94\u4e3a\u7a7a");
                }
                // Parsing happens inside the try-with-resources, so the response is closed after
                // the whole body string has been read.
                return client.parseVideos(body.string());
            }
        } catch (Throwable thrown) {
            // Every throwable, cancellation included, leaves unchanged; rethrow never returns, and
            // the throw only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, with no
        // wrapping.
        throw (T) thrown;
    }
}
