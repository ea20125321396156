package app.api;

import java.util.concurrent.TimeUnit;

public abstract class HttpClients {
    /**
     * All clients are built once at class load and shared for the whole process.
     */
    public static final j4.u_2 standardClient;
    public static final j4.u_2 pollClient;
    public static final j4.u_2 streamClient;
    public static final j4.u_2 heartbeatClient;
    public static final j4.u_2 uploadClient;
    public static final j4.u_2 retryFreeClient;
    public static final j4.u_2 singleAttemptClient;

    static {
        j4.t_2 standardBuilder = new j4.t_2();
        TimeUnit unit = TimeUnit.SECONDS;
        // Same eight-second budget for b and c, with a twelve-second overall a.
        standardBuilder.b(8L, unit);
        standardBuilder.c(8L, unit);
        standardBuilder.a(12L, unit);
        standardBuilder.f = true;
        standardClient = new j4.u_2(standardBuilder);

        // Derived client limited to a single concurrent request
        j4.t_2 pollBuilder = standardClient.a();
        j4.l_2 pollDispatcher = new j4.l_2();
        // One request at a time through this dispatcher, so poll calls queue rather than overlap.
        pollDispatcher.f(1);
        pollDispatcher.g(1);
        pollBuilder.a = pollDispatcher;
        // Zero lifts the twelve-second limit inherited from standardClient.
        pollBuilder.a(0L, unit);
        pollBuilder.c(30L, unit);
        pollBuilder.f = false;
        pollClient = new j4.u_2(pollBuilder);

        j4.t_2 streamBuilder = new j4.t_2();
        streamBuilder.b(15L, unit);
        streamBuilder.c(30L, unit);
        streamBuilder.f = true;
        streamClient = new j4.u_2(streamBuilder);

        // Inherits streamClient's settings but gets its own dispatcher, so heartbeats never wait
        // behind stream calls.
        j4.t_2 heartbeatBuilder = streamClient.a();
        heartbeatBuilder.b(8L, unit);
        heartbeatBuilder.c(20L, unit);
        heartbeatBuilder.a = new j4.l_2();
        heartbeatClient = new j4.u_2(heartbeatBuilder);

        j4.t_2 uploadBuilder = new j4.t_2();
        uploadBuilder.b(15L, unit);
        uploadBuilder.c(20L, unit);
        uploadBuilder.a(30L, unit);
        uploadBuilder.f = true;
        uploadClient = new j4.u_2(uploadBuilder);

        j4.t_2 retryFreeBuilder = uploadClient.a();
        // A fresh dispatcher keeps these calls from queuing with uploadClient's.
        retryFreeBuilder.a = new j4.l_2();
        retryFreeClient = new j4.u_2(retryFreeBuilder);

        j4.t_2 singleAttemptBuilder = uploadClient.a();
        j4.l_2 singleAttemptDispatcher = new j4.l_2();
        // Allows four requests at once overall and two for each g target.
        singleAttemptDispatcher.f(4);
        singleAttemptDispatcher.g(2);
        singleAttemptBuilder.a = singleAttemptDispatcher;
        // Replaces the thirty-second a limit copied from uploadClient with three seconds.
        singleAttemptBuilder.a(3L, unit);
        singleAttemptBuilder.f = false;
        singleAttemptClient = new j4.u_2(singleAttemptBuilder);
    }
}
