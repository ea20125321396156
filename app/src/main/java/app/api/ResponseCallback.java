/*
 * Connects an asynchronous OkHttp call to a suspended coroutine by resuming its
 * CancellableContinuation when the call finishes. In mode 0 every failure is reported as an
 * ApiException subtype. In every other mode any failure becomes false. The response is closed in
 * both modes, whether reading it succeeds or throws. Each callback resumes the continuation once,
 * except when reading throws CancellationException, which is rethrown instead.
 */
package app.api;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

// Mode 0 resumes with the response body text, any other mode with the "accepted" flag
public final class ResponseCallback implements okhttp3.Callback {
    public final int mode;
    public final kotlinx.coroutines.CancellableContinuation continuation;

    public ResponseCallback(kotlinx.coroutines.CancellableContinuation continuation, int mode) {
        this.mode = mode;
        this.continuation = continuation;
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) {
        switch (mode) {
            case 0:
                {
                    // The status code is read before the response is closed so that it can go into
                    // the exception.
                    int code = response.code();
                    Object result;
                    try {
                        try {
                            // Any status that isSuccessful() rejects becomes HttpStatusException carrying the
                            // code.
                            if (!response.isSuccessful()) {
                                throw new HttpStatusException("HTTP " + code, code);
                            }
                            okhttp3.ResponseBody body = response.body();
                            if (body == null) {
                                throw new EmptyBodyException("\u54cd\u5e94\u4e3a\u7a7a");
                            }
                            result = body.string();
                        } catch (Throwable t) {
                            // closeFinally closes the response before t is rethrown; if closing
                            // also fails, that error is added to t as suppressed.
                            kotlin.io.CloseableKt.closeFinally(response, t);
                            throw t;
                        }
                        kotlin.io.CloseableKt.closeFinally(response, null);
                    } catch (CancellationException e) {
                        // Cancellation is passed on rather than turned into a failure result, so
                        // the continuation is not resumed on this path.
                        throw e;
                    } catch (Exception error) {
                        result = kotlin.ResultKt.createFailure(error);
                    }
                    Throwable failure = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
                    kotlinx.coroutines.CancellableContinuation continuation = this.continuation;
                    if (failure == null) {
                        continuation.resumeWith(result);
                    } else {
                        String message;
                        // Errors that are not ApiException, such as an IOException while reading
                        // the body, are wrapped in HttpStatusException with no code. The message
                        // is the error's own text, or a fixed fallback text when it has none.
                        continuation.resumeWith(kotlin.ResultKt.createFailure(failure instanceof ApiException ? (ApiException) failure
                                : new HttpStatusException((message = failure.getMessage()) == null ? "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25"
                                : message, null)));
                    }
                    return;
                }
            default:
                {
                    Object result;
                    try {
                        boolean accepted;
                        try {
                            okhttp3.ResponseBody body;
                            // An unsuccessful status gives false without reading the body. A
                            // missing body is parsed as an empty object, and an absent accepted
                            // key reads as false through optBoolean.
                            accepted = response.isSuccessful() && new JSONObject((body = response.body()) != null ? body.string() : "{}").optBoolean("accepted");
                        } catch (Throwable t) {
                            kotlin.io.CloseableKt.closeFinally(response, t);
                            throw t;
                        }
                        kotlin.io.CloseableKt.closeFinally(response, null);
                        result = accepted;
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Exception error) {
                        result = kotlin.ResultKt.createFailure(error);
                    }
                    // Any failure, such as a body that cannot be parsed, becomes false instead of
                    // an exception.
                    Boolean accepted = (Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result);
                    this.continuation.resumeWith(accepted);
                    return;
                }
        }
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        switch (mode) {
            case 0:
                {
                    String message;
                    // Transport failures become HttpStatusException with a null code, since no
                    // status was received.
                    Object failure = kotlin.ResultKt.createFailure(new HttpStatusException((message = e.getMessage()) == null
                            ? "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25" : message, null));
                    this.continuation.resumeWith(failure);
                    return;
                }
            default:
                {
                    this.continuation.resumeWith(Boolean.FALSE);
                    return;
                }
        }
    }
}
