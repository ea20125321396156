package app.api;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Sends one analytics event; the reply is closed unread.
 */
public final class PostEvent extends H3.j_2 implements O3.e_2 {
    public final String kind;
    public final String videoId;
    public final String deviceId;
    public final String detail;
    public final VideoApiClient apiClient;

    public PostEvent(String kind, String videoId, String deviceId, String detail, VideoApiClient apiClient, F3.d_2 completion) {
        super(2, completion);
        this.kind = kind;
        this.videoId = videoId;
        this.deviceId = deviceId;
        this.detail = detail;
        this.apiClient = apiClient;
    }

    @Override
    public final Object i(Object scope, Object completion) {
        PostEvent lambda = (PostEvent) j((F3.d_2) completion, scope);
        B3.o_2 unit = B3.o_2.a;
        lambda.m(unit);
        return unit;
    }

    @Override
    public final F3.d_2 j(F3.d_2 completion, Object value) {
        return new PostEvent(kind, videoId, deviceId, detail, apiClient, completion);
    }

    @Override
    public final Object m(Object result) {
        try {
            r4.d_2.J(result);
            // A random UUID id per call; two identical events still go out as separate records.
            String string = new JSONObject().put("id", UUID.randomUUID().toString()).put("kind", kind).put("videoId", videoId).put("deviceId", deviceId).put("detail", detail).toString();

            j3.i_2 requestBuilder = new j3.i_2();
            String string2 = VideoApiClient.trimTrailingSlash(apiClient) + "/api/events";
            requestBuilder.B(string2);

            // The body is sent as application/json.
            requestBuilder.v("POST", j4.b_2.c(string, r4.d_2.s("application/json")));
            j3.r_2 request = requestBuilder.k();

            // Runs synchronously inside the coroutine; the status is ignored, so any reply counts
            // as success.
            apiClient.client.b(request).f().close();
            return B3.o_2.a;
        } catch (Throwable thrown) {
            // Network exceptions escape unchanged to the caller.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
