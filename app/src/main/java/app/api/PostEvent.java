/*
 * Coroutine body that sends one event as JSON to /api/events, made of a fresh random UUID as id
 * plus the kind, video id, device id and detail. invoke runs a fresh copy made by create and
 * returns Unit. invokeSuspend builds the POST and executes it synchronously on apiClient.client,
 * then closes the response without reading it.
 */
package app.api;

import java.util.UUID;

import org.json.JSONObject;

public final class PostEvent extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String kind;
    public final String videoId;
    public final String deviceId;
    public final String detail;
    public final VideoApiClient apiClient;

    public PostEvent(String kind, String videoId, String deviceId, String detail, VideoApiClient apiClient, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.kind = kind;
        this.videoId = videoId;
        this.deviceId = deviceId;
        this.detail = detail;
        this.apiClient = apiClient;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        PostEvent lambda = (PostEvent) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new PostEvent(kind, videoId, deviceId, detail, apiClient, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            kotlin.ResultKt.throwOnFailure(result);
            // A new UUID is made on every run, so each send has its own id. JSONObject.put with a
            // null value removes the key, so any null field is left out of the body.
            String body = new JSONObject().put("id", UUID.randomUUID().toString()).put("kind", kind).put("videoId", videoId).put("deviceId", deviceId).put("detail", detail).toString();

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            String url = VideoApiClient.trimTrailingSlash(apiClient) + "/api/events";
            requestBuilder.url(url);

            requestBuilder.method("POST", okhttp3.RequestBody.create(body, okhttp3.MediaType.get("application/json")));
            okhttp3.Request request = requestBuilder.build();

            // execute blocks the current thread until a response arrives. The status is not
            // checked, so any HTTP code counts as done and only transport errors reach the caller.
            apiClient.client.newCall(request).execute().close();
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
