/*
 * Builds the shared OkHttp clients once, at class load, for the API code to pick from. Each client
 * has its own timeouts and retry setting, and some have their own dispatcher. A client made
 * through newBuilder starts from its parent's settings and changes only what its builder sets. For
 * example, singleAttemptClient inherits uploadClient's fifteen-second connect and twenty-second
 * read timeouts.
 */
package app.api;

import java.util.concurrent.TimeUnit;

public abstract class HttpClients {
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
        // Same eight-second budget for connectTimeout and readTimeout, with a twelve-second overall callTimeout.
        standardBuilder.connectTimeout(8L, unit);
        standardBuilder.readTimeout(8L, unit);
        standardBuilder.callTimeout(12L, unit);
        standardBuilder.retryOnConnectionFailure(true);
        standardClient = standardBuilder.build();

        // Derived client limited to a single concurrent request
        okhttp3.OkHttpClient.Builder pollBuilder = standardClient.newBuilder();
        // A separate dispatcher is needed because newBuilder would otherwise share
        // standardClient's dispatcher, and these limits would then also apply to standardClient.
        okhttp3.Dispatcher pollDispatcher = new okhttp3.Dispatcher();
        pollDispatcher.setMaxRequests(1);
        pollDispatcher.setMaxRequestsPerHost(1);
        pollBuilder.dispatcher(pollDispatcher);
        // A callTimeout of zero removes the overall limit, so only the thirty-second readTimeout
        // applies, and failed connections are not retried automatically.
        pollBuilder.callTimeout(0L, unit);
        pollBuilder.readTimeout(30L, unit);
        pollBuilder.retryOnConnectionFailure(false);
        pollClient = pollBuilder.build();

        // Built from a fresh builder, so none of standardClient's settings carry over, and no
        // callTimeout is set.
        okhttp3.OkHttpClient.Builder streamBuilder = new okhttp3.OkHttpClient.Builder();
        streamBuilder.connectTimeout(15L, unit);
        streamBuilder.readTimeout(30L, unit);
        streamBuilder.retryOnConnectionFailure(true);
        streamClient = streamBuilder.build();

        okhttp3.OkHttpClient.Builder heartbeatBuilder = streamClient.newBuilder();
        heartbeatBuilder.connectTimeout(8L, unit);
        heartbeatBuilder.readTimeout(20L, unit);
        // Its own dispatcher keeps heartbeat calls from counting against streamClient's request
        // limits, while every other setting is inherited from streamClient.
        heartbeatBuilder.dispatcher(new okhttp3.Dispatcher());
        heartbeatClient = heartbeatBuilder.build();

        okhttp3.OkHttpClient.Builder uploadBuilder = new okhttp3.OkHttpClient.Builder();
        uploadBuilder.connectTimeout(15L, unit);
        uploadBuilder.readTimeout(20L, unit);
        uploadBuilder.callTimeout(30L, unit);
        uploadBuilder.retryOnConnectionFailure(true);
        uploadClient = uploadBuilder.build();

        okhttp3.OkHttpClient.Builder retryFreeBuilder = uploadClient.newBuilder();
        // Differs from uploadClient only by having its own dispatcher, so its calls are queued
        // apart from uploadClient's.
        retryFreeBuilder.dispatcher(new okhttp3.Dispatcher());
        retryFreeClient = retryFreeBuilder.build();

        okhttp3.OkHttpClient.Builder singleAttemptBuilder = uploadClient.newBuilder();
        okhttp3.Dispatcher singleAttemptDispatcher = new okhttp3.Dispatcher();
        // Allows four requests at once overall and two for each host.
        singleAttemptDispatcher.setMaxRequests(4);
        singleAttemptDispatcher.setMaxRequestsPerHost(2);
        singleAttemptBuilder.dispatcher(singleAttemptDispatcher);
        // Replaces the thirty-second callTimeout limit copied from uploadClient with three seconds.
        singleAttemptBuilder.callTimeout(3L, unit);
        singleAttemptBuilder.retryOnConnectionFailure(false);
        singleAttemptClient = singleAttemptBuilder.build();
    }
}
