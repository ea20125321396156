/*
 * Holds suspension state for VideoApiClient.fetchLatestRelease. On resume it stores the result,
 * sets the sign bit of label, and re-enters fetchLatestRelease with itself as the continuation.
 */
package app.api;

public final class FetchLatestReleaseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final VideoApiClient apiClient;

    public FetchLatestReleaseContinuation(VideoApiClient apiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.apiClient = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.apiClient.fetchLatestRelease(this);
    }
}
