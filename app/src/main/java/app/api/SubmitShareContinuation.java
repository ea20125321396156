/*
 * Holds suspension state for VideoApiClient.submitShare. On resume it stores the result, sets the
 * sign bit of label, and re-enters submitShare with null for its four value arguments and itself
 * as continuation.
 */
package app.api;

public final class SubmitShareContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final VideoApiClient apiClient;

    public SubmitShareContinuation(VideoApiClient apiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.apiClient = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.apiClient.submitShare(null, null, null, null, this);
    }
}
