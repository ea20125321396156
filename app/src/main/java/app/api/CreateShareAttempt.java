/*
 * Coroutine body that registers a share attempt with the server by POSTing its id, device id and
 * scope as JSON to /api/share-attempts. invoke builds a fresh copy through create, runs it with
 * Unit and returns Unit. invokeSuspend sends the request through VideoApiClient's helpers and
 * checks that the reply echoes the same id. Any error thrown on the way, checked or not, passes
 * straight out to the caller.
 */
package app.api;

import org.json.JSONObject;

public final class CreateShareAttempt extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final VideoApiClient apiClient;
    public final String shareId;
    public final String deviceId;
    public final String scope;

    public CreateShareAttempt(kotlin.coroutines.Continuation completion, String shareId, String deviceId, String scope, VideoApiClient apiClient) {
        super(2, completion);
        this.apiClient = apiClient;
        this.shareId = shareId;
        this.deviceId = deviceId;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CreateShareAttempt lambda = (CreateShareAttempt) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Whatever invokeSuspend returns is dropped, so callers of invoke always get Unit.
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new CreateShareAttempt(completion, shareId, deviceId, scope, apiClient);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Throws at once if the resumed result is a failure, before any request is sent.
            kotlin.ResultKt.throwOnFailure(result);
            String url = VideoApiClient.trimTrailingSlash(apiClient) + "/api/share-attempts";
            JSONObject body = new JSONObject().put("id", shareId).put("deviceId", deviceId).put("scope", scope);
            String reply = VideoApiClient.postJsonForBody(apiClient, url, "POST", body);
            // The reply must carry an id equal to shareId. A different id throws
            // IllegalArgumentException, and a missing id makes getString throw JSONException.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(new JSONObject(reply).getString("id"), shareId)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
