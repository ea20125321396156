/*
 * Coroutine body that reports a device's legacy share data to /api/device-memberships and returns
 * the membership status the server sends back. invoke runs a fresh copy made by create and returns
 * whatever invokeSuspend returns. invokeSuspend builds the JSON body, posts it through
 * VideoApiClient.postJsonForBody and passes the parsed reply to parseMembershipStatus. Errors,
 * checked or not, propagate unchanged.
 */
package app.api;

import java.time.Instant;

import org.json.JSONObject;

public final class FetchDeviceMembership extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String deviceId;
    public final int legacyShareCount;
    public final Long legacyOpenedAt;
    public final VideoApiClient apiClient;

    public FetchDeviceMembership(String deviceId, int legacyShareCount, Long legacyOpenedAt, VideoApiClient apiClient, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.deviceId = deviceId;
        this.legacyShareCount = legacyShareCount;
        this.legacyOpenedAt = legacyOpenedAt;
        this.apiClient = apiClient;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchDeviceMembership) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new FetchDeviceMembership(deviceId, legacyShareCount, legacyOpenedAt, apiClient, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            kotlin.ResultKt.throwOnFailure(result);
            // Share count is clamped to the range 0..3
            JSONObject body = new JSONObject().put("deviceId", deviceId)
                    .put("legacyShareCount", kotlin.ranges.RangesKt.coerceIn(legacyShareCount, 0, 3));
            // legacyOpenedAt is read as epoch seconds and sent as an ISO-8601 instant; for
            // example, 0 becomes 1970-01-01T00:00:00Z. A null value is sent as JSON null, so the
            // key is still present in the body.
            Object openedAt = legacyOpenedAt != null ? Instant.ofEpochSecond(legacyOpenedAt.longValue()).toString() : JSONObject.NULL;
            body.put("legacyOpenedAt", openedAt);
            String url = VideoApiClient.trimTrailingSlash(apiClient) + "/api/device-memberships";
            String reply = VideoApiClient.postJsonForBody(apiClient, url, "POST", body);
            // The reply must be a JSON object; a malformed reply throws JSONException out of this
            // call.
            return apiClient.parseMembershipStatus(new JSONObject(reply));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
