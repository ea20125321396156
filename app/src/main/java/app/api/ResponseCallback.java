package app.api;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

// Mode 0 resumes with the response body text, any other mode with the "accepted" flag
public final class ResponseCallback implements okhttp3.Callback {
    public final int mode;
    public final Z3.l_2 continuation;

    public ResponseCallback(Z3.l_2 continuation, int mode) {
        this.mode = mode;
        this.continuation = continuation;
    }

    @Override
    public final void d(okhttp3.Call call, okhttp3.Response response) {
        switch (mode) {
            case 0:
                {
                    // Status code is read first so it can go into the exception message.
                    int code = response.n;
                    Object obj;
                    try {
                        try {
                            // Any status that b() rejects becomes HttpStatusException carrying the
                            // code.
                            if (!response.b()) {
                                throw new HttpStatusException("HTTP " + code, code);
                            }
                            okhttp3.ResponseBody body = response.q;
                            if (body == null) {
                                throw new EmptyBodyException("\u54cd\u5e94\u4e3a\u7a7a");
                            }
                            obj = body.g();
                        } catch (Throwable t) {
                            // The response is closed on both success and failure paths before
                            // results are handled.
                            r4.l_2.p(response, t);
                            throw t;
                        }
                        r4.l_2.p(response, null);
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Exception e2) {
                        // Other exceptions become a failure value, so the continuation is always
                        // resumed.
                        obj = kotlin.ResultKt.createFailure(e2);
                    }
                    Throwable e3 = B3.k_2.a(obj);
                    Z3.l_2 continuation = this.continuation;
                    if (e3 == null) {
                        continuation.r(obj);
                    } else {
                        String message;
                        // ApiException is kept as is; any other error becomes HttpStatusException
                        // with a null code.
                        continuation.r(kotlin.ResultKt.createFailure(e3 instanceof ApiException ? (ApiException) e3
                                : new HttpStatusException((message = e3.getMessage()) == null ? "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25"
                                : message, null)));
                    }
                    return;
                }
            default:
                {
                    Object obj;
                    try {
                        boolean accepted;
                        try {
                            okhttp3.ResponseBody body;
                            // A bad status or missing body counts as false; a missing body parses
                            // as empty JSON.
                            accepted = response.b() && new JSONObject((body = response.q) != null ? body.g() : "{}").optBoolean("accepted");
                        } catch (Throwable t) {
                            r4.l_2.p(response, t);
                            throw t;
                        }
                        r4.l_2.p(response, null);
                        obj = accepted;
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Exception e2) {
                        obj = kotlin.ResultKt.createFailure(e2);
                    }
                    // Any failure, including bad JSON, resumes with false and never throws.
                    Boolean bool = (Boolean) (obj instanceof B3.j_2 ? Boolean.FALSE : obj);
                    this.continuation.r(bool);
                    return;
                }
        }
    }

    @Override
    public final void g(okhttp3.Call call, IOException e) {
        switch (mode) {
            case 0:
                {
                    String message;
                    B3.j_2 failure = kotlin.ResultKt.createFailure(new HttpStatusException((message = e.getMessage()) == null
                            ? "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25" : message, null));
                    this.continuation.r(failure);
                    return;
                }
            default:
                {
                    // In flag mode a network error just means not accepted.
                    this.continuation.r(Boolean.FALSE);
                    return;
                }
        }
    }
}
