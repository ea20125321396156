package app.api;

import java.util.concurrent.TimeUnit;

public abstract class HttpClients {
    /**
     * All clients are built once at class load and shared for the whole process.
     */
    public static final okhttp3.OkHttpClient standardClient;
    public static final okhttp3.OkHttpClient pollClient;
    public static final okhttp3.OkHttpClient streamClient;
    public static final okhttp3.OkHttpClient heartbeatClient;
    public static final okhttp3.OkHttpClient uploadClient;
    public static final okhttp3.OkHttpClient retryFreeClient;
    public static final okhttp3.OkHttpClient singleAttemptClient;

    static {
        okhttp3.OkHttpClient.Builder standardBuilder = new okhttp3.OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Same eight-second budget for b and c, with a twelve-second overall a.
        standardBuilder.b(8L, unit);
        standardBuilder.c(8L, unit);
        standardBuilder.a(12L, unit);
        standardBuilder.f = true;
        standardClient = new okhttp3.OkHttpClient(standardBuilder);

        // Derived client limited to a single concurrent request
        okhttp3.OkHttpClient.Builder pollBuilder = standardClient.a();
        okhttp3.Dispatcher pollDispatcher = new okhttp3.Dispatcher();
        // One request at a time through this dispatcher, so poll calls queue rather than overlap.
        pollDispatcher.f(1);
        pollDispatcher.g(1);
        pollBuilder.a = pollDispatcher;
        // Zero lifts the twelve-second limit inherited from standardClient.
        pollBuilder.a(0L, unit);
        pollBuilder.c(30L, unit);
        pollBuilder.f = false;
        pollClient = new okhttp3.OkHttpClient(pollBuilder);

        okhttp3.OkHttpClient.Builder streamBuilder = new okhttp3.OkHttpClient.Builder();
        streamBuilder.b(15L, unit);
        streamBuilder.c(30L, unit);
        streamBuilder.f = true;
        streamClient = new okhttp3.OkHttpClient(streamBuilder);

        // Inherits streamClient's settings but gets its own dispatcher, so heartbeats never wait
        // behind stream calls.
        okhttp3.OkHttpClient.Builder heartbeatBuilder = streamClient.a();
        heartbeatBuilder.b(8L, unit);
        heartbeatBuilder.c(20L, unit);
        heartbeatBuilder.a = new okhttp3.Dispatcher();
        heartbeatClient = new okhttp3.OkHttpClient(heartbeatBuilder);

        okhttp3.OkHttpClient.Builder uploadBuilder = new okhttp3.OkHttpClient.Builder();
        uploadBuilder.b(15L, unit);
        uploadBuilder.c(20L, unit);
        uploadBuilder.a(30L, unit);
        uploadBuilder.f = true;
        uploadClient = new okhttp3.OkHttpClient(uploadBuilder);

        okhttp3.OkHttpClient.Builder retryFreeBuilder = uploadClient.a();
        // A fresh dispatcher keeps these calls from queuing with uploadClient's.
        retryFreeBuilder.a = new okhttp3.Dispatcher();
        retryFreeClient = new okhttp3.OkHttpClient(retryFreeBuilder);

        okhttp3.OkHttpClient.Builder singleAttemptBuilder = uploadClient.a();
        okhttp3.Dispatcher singleAttemptDispatcher = new okhttp3.Dispatcher();
        // Allows four requests at once overall and two for each g target.
        singleAttemptDispatcher.f(4);
        singleAttemptDispatcher.g(2);
        singleAttemptBuilder.a = singleAttemptDispatcher;
        // Replaces the thirty-second a limit copied from uploadClient with three seconds.
        singleAttemptBuilder.a(3L, unit);
        singleAttemptBuilder.f = false;
        singleAttemptClient = new okhttp3.OkHttpClient(singleAttemptBuilder);
    }
}
