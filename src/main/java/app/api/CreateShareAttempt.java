package app.api;

import org.json.JSONObject;

/**
 * Registers a share attempt with the server and checks that the server echoes the same id.
 */
public final class CreateShareAttempt extends H3.j_2 implements O3.e_2 {
    public final VideoApiClient apiClient;
    public final String shareId;
    public final String deviceId;
    public final String scope;

    public CreateShareAttempt(F3.d_2 completion, String shareId, String deviceId, String scope, VideoApiClient apiClient) {
        super(2, completion);
        this.apiClient = apiClient;
        this.shareId = shareId;
        this.deviceId = deviceId;
        this.scope = scope;
    }

    @Override
    public final Object i(Object scope, Object completion) {
        // Makes a fresh copy bound to the new completion, so one instance can be launched again.
        CreateShareAttempt lambda = (CreateShareAttempt) j((F3.d_2) completion, scope);
        B3.o_2 unit = B3.o_2.a;
        lambda.m(unit);
        return unit;
    }

    @Override
    public final F3.d_2 j(F3.d_2 completion, Object value) {
        return new CreateShareAttempt(completion, shareId, deviceId, scope, apiClient);
    }

    @Override
    public final Object m(Object result) {
        try {
            // Throws first if the previous step ended in failure.
            r4.d_2.J(result);
            String string = A.k_2.j(VideoApiClient.trimTrailingSlash(apiClient), "/api/share-attempts");
            JSONObject putObj = new JSONObject().put("id", shareId).put("deviceId", deviceId).put("scope", scope);
            String string2 = VideoApiClient.postJsonForBody(apiClient, string, "POST", putObj);
            // A reply with any other id is rejected, even when the HTTP call worked.
            if (!P3.k_2.a(new JSONObject(string2).getString("id"), shareId)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return B3.o_2.a;
        } catch (Throwable thrown) {
            // Passes checked exceptions, such as ApiException, straight to the caller without
            // wrapping them.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
