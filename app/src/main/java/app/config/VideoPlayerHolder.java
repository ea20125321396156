package app.config;

import android.content.Context;

import com.belrovex.app.data.model.VideoItem;

import java.util.LinkedHashMap;

import app.localstate.PlayerEngine;

public final class VideoPlayerHolder {

    public final PlayerEngine engine;
    public final N1.j_2 preloadManager;
    public final z1.z_2 exoPlayer;
    public final NetworkRetryController playerWrapper;
    public final LinkedHashMap cacheByUrl;
    public VideoItem currentVideo;
    public boolean readyToPlay;
    public int playbackAttempts;

    public VideoPlayerHolder(Context context, PlayerEngine engine) {
        this.engine = engine;
        N1.e_2 builder = new N1.e_2(context, new A1.e_2(13, this));
        L1.q_2 mediaSourceFactory = (L1.q_2) ((B3.l_2) engine.mediaSourceFactory).getValue();
        // Each setter checks that the builder has not been built yet. The check fails once the
        // builder's i or j flag is set.
        s1.m_2.h(!builder.i && !builder.j);
        builder.b = new L1.o_2(1, mediaSourceFactory);
        z1.j_2 loadControl = PlayerEngine.createLoadControl();
        s1.m_2.h(!builder.i && !builder.j);
        builder.h = new N1.c_2(loadControl, 0);
        s1.m_2.h(!builder.i && !builder.j);
        builder.f = new L1.o_2(3, (Q1.h_2) engine.bandwidthMeter);
        s1.m_2.h(!builder.i);
        // The builder is marked as built before the preload manager is created from it.
        builder.i = true;
        this.preloadManager = new N1.j_2(builder);

        z1.n_2 playerBuilder = engine.newPlayerBuilder();
        // Setting j stops any later changes to builder.
        builder.j = true;
        // The player reuses the preload builder's source factory, meter, renderers and load
        // control, so it matches what was preloaded.
        L1.C_2 sourceFactory = (L1.C_2) builder.b.get();
        s1.m_2.h(!playerBuilder.x);
        sourceFactory.getClass();
        playerBuilder.d = new L1.o_2(4, sourceFactory);
        Q1.d_2 meter = (Q1.d_2) builder.f.get();
        s1.m_2.h(!playerBuilder.x);
        meter.getClass();
        playerBuilder.g = new L1.o_2(3, meter);
        z1.l_2 renderers = (z1.l_2) builder.g.get();
        s1.m_2.h(!playerBuilder.x);
        renderers.getClass();
        playerBuilder.c = new L1.o_2(2, renderers);
        z1.j_2 builtLoadControl = (z1.j_2) builder.h.get();
        s1.m_2.h(!playerBuilder.x);
        builtLoadControl.getClass();
        playerBuilder.f = new N1.c_2(builtLoadControl, 1);
        s1.m_2.h(!playerBuilder.x);
        playerBuilder.w = builder.d;
        builder.e.getClass();
        P1.q_2 selector = new P1.q_2(builder.c);
        s1.m_2.h(!playerBuilder.x);
        playerBuilder.e = new L1.o_2(5, selector);
        s1.m_2.h(!playerBuilder.x);
        // After this, playerBuilder rejects further setters.
        playerBuilder.x = true;
        int sdkInt = s1.v_2.a;
        z1.z_2 player = new z1.z_2(playerBuilder);
        player.T(1);
        this.exoPlayer = player;

        this.playerWrapper = new NetworkRetryController(context, this.exoPlayer);
        this.cacheByUrl = new LinkedHashMap<>();
    }

    public final void updateReadyToPlay() {
        z1.z_2 player = this.exoPlayer;
        boolean ready;
        if (player.g()) {
            player.a0();
            // Readiness requires both values to reach their thresholds: 5000 ms from s1.v_2.Z and
            // at least 1,500,000 from the meter's b(). If the player's g() check fails, ready is
            // false.
            ready = s1.v_2.Z(player.f0.r) >= 5000L
                    && ((Q1.h_2) engine.bandwidthMeter).b() >= 1_500_000L;
        } else {
            ready = false;
        }
        if (readyToPlay != ready) {
            readyToPlay = ready;
            // The preload manager is told only when readiness changes, not on every call.
            preloadManager.a();
        }
    }
}
