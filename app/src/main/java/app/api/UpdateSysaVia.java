/*
 * Coroutine body that sends a copy of a JSON payload by PUT to /api/share-flows/{shareId} and
 * ignores the reply body. invoke runs a fresh copy made by create and returns Unit. Errors from
 * the request propagate unchanged.
 */
package app.api;

import org.json.JSONObject;

public final class UpdateSysaVia extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final JSONObject payload;
    public final VideoApiClient apiClient;
    public final String shareId;

    public UpdateSysaVia(JSONObject payload, VideoApiClient apiClient, String shareId, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.payload = payload;
        this.apiClient = apiClient;
        this.shareId = shareId;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        UpdateSysaVia lambda = (UpdateSysaVia) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new UpdateSysaVia(payload, apiClient, shareId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            kotlin.ResultKt.throwOnFailure(result);
            // Copies the payload by serializing and reparsing it, so removing id below leaves the
            // caller's object untouched.
            JSONObject jsonObject = new JSONObject(payload.toString());
            // The id key is dropped from the body; the target is named by shareId in the path
            // instead.
            jsonObject.remove("id");
            String url = VideoApiClient.trimTrailingSlash(apiClient) + "/api/share-flows/" + shareId;
            // The reply text is discarded, so only the failures that postJsonForBody throws have
            // any effect.
            VideoApiClient.postJsonForBody(apiClient, url, "PUT", jsonObject);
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
