/*
 * Coroutine body that reports an away time in milliseconds for a share attempt and returns the
 * server's verdict. It logs an event, then sends the device id, away time and a fixed policy
 * version of 1 by PUT to /api/share-attempts/{shareId}. The reply must hold a boolean accepted
 * flag and a membership object, and both go into a ShareReturnResult. invoke runs a fresh copy
 * from create and returns that result; errors propagate unchanged.
 */
package app.api;

import com.belrovex.app.data.model.MembershipStatus;
import com.belrovex.app.data.model.ShareReturnResult;

import app.config.EventLogger;

import org.json.JSONObject;

public final class UpdateShareAttempt extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String shareId;
    public final long awayMillis;
    public final VideoApiClient apiClient;
    public final String deviceId;

    public UpdateShareAttempt(String shareId, long awayMillis, VideoApiClient apiClient, String deviceId, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.shareId = shareId;
        this.awayMillis = awayMillis;
        this.apiClient = apiClient;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UpdateShareAttempt) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new UpdateShareAttempt(shareId, awayMillis, apiClient, deviceId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            kotlin.ResultKt.throwOnFailure(result);
            // The log entry is written before the request, so it is recorded even when the request
            // fails.
            EventLogger.logEvent("http.return_payload", new kotlin.Pair[]{new kotlin.Pair("attempt", shareId), new kotlin.Pair("awayMs", awayMillis), new kotlin.Pair("sharePolicyVersion", 1)});

            String url = VideoApiClient.trimTrailingSlash(apiClient) + "/api/share-attempts/" + shareId;
            JSONObject body = new JSONObject().put("deviceId", deviceId).put("awayMillis", awayMillis).put("sharePolicyVersion", 1);

            String reply = VideoApiClient.postJsonForBody(apiClient, url, "PUT", body);
            JSONObject jsonObject = new JSONObject(reply);
            // get throws JSONException if accepted is missing. Any present value that is not a
            // Boolean fails here with IllegalArgumentException, even the string "true", which
            // getBoolean alone would accept.
            if (!(jsonObject.get("accepted") instanceof Boolean)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            boolean accepted = jsonObject.getBoolean("accepted");

            // getJSONObject throws if membership is absent or is not an object.
            MembershipStatus membership = apiClient.parseMembershipStatus(jsonObject.getJSONObject("membership"));
            return new ShareReturnResult(accepted, membership);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
