package app.config;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.belrovex.app.data.model.VideoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.localstate.PlayerEngine;

public final class VideoPlayerHolder {

    public final PlayerEngine engine;
    public final DefaultPreloadManager preloadManager;
    public final ExoPlayer exoPlayer;
    public final NetworkRetryController retryController;
    public final LinkedHashMap preloadedByUrl;
    public VideoItem currentVideo;
    public boolean readyToPlay;
    public int playbackAttempts;

    public VideoPlayerHolder(Context context, PlayerEngine engine) {
        this.engine = engine;
        DefaultPreloadManager.Builder builder = new DefaultPreloadManager.Builder(context, new PreloadStatusControl(13, this));
        DefaultMediaSourceFactory mediaSourceFactory = engine.mediaSourceFactory.getValue();
        // Each setter checks that the builder has not been built yet. The check fails once the
        // builder's build() or buildExoPlayer() has been called.
        builder.setMediaSourceFactory(mediaSourceFactory);
        LoadControl loadControl = PlayerEngine.createLoadControl();
        builder.setLoadControl(loadControl);
        builder.setBandwidthMeter(engine.bandwidthMeter);
        // The builder is marked as built before the preload manager is created from it.
        this.preloadManager = builder.build();

        ExoPlayer.Builder playerBuilder = engine.newPlayerBuilder();
        // The player reuses the preload builder's source factory, meter, renderers and load
        // control, so it matches what was preloaded.
        ExoPlayer player = builder.buildExoPlayer(playerBuilder);
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        this.exoPlayer = player;

        this.retryController = new NetworkRetryController(context, this.exoPlayer);
        this.preloadedByUrl = new LinkedHashMap<>();
    }

    public final void updateReadyToPlay() {
        ExoPlayer player = this.exoPlayer;
        boolean ready;
        if (player.isPlaying()) {
            // Readiness requires both values to reach their thresholds: 5000 ms from getTotalBufferedDuration and
            // at least 1,500,000 from the meter's getBitrateEstimate(). If the player's isPlaying() check fails, ready is
            // false.
            ready = player.getTotalBufferedDuration() >= 5000L
                    && engine.bandwidthMeter.getBitrateEstimate() >= 1_500_000L;
        } else {
            ready = false;
        }
        if (readyToPlay != ready) {
            readyToPlay = ready;
            // The preload manager is told only when readiness changes, not on every call.
            preloadManager.invalidate();
        }
    }

    /** Plays [video] from the start, from the preload manager's source when it holds one. */
    public final void play(VideoItem video) {
        this.currentVideo = video;
        MediaItem item = MediaItem.fromUri(video.getPlayurl());
        MediaSource source = preloadManager.getMediaSource(item);
        if (source != null) {
            exoPlayer.setMediaSource(source);
        } else {
            exoPlayer.setMediaItem(item);
        }
        exoPlayer.prepare();
        exoPlayer.play();
        preloadManager.setCurrentPlayingIndex(currentRank());
        preloadManager.invalidate();
    }

    /** Hands [videos] to the preload manager, ranked by list position; URLs it holds already are skipped. */
    public final void preload(List<VideoItem> videos) {
        for (VideoItem video : videos) {
            if (!preloadedByUrl.containsKey(video.getPlayurl())) {
                MediaItem item = MediaItem.fromUri(video.getPlayurl());
                preloadManager.add(item, preloadedByUrl.size());
                preloadedByUrl.put(video.getPlayurl(), item);
            }
        }
        preloadManager.invalidate();
    }

    /** Rank of the current video among the preloaded ones; -1 when there is none. */
    public final int currentRank() {
        return currentVideo == null ? -1 : new ArrayList<Object>(preloadedByUrl.keySet()).indexOf(currentVideo.getPlayurl());
    }

    /** Stops the retries, then frees the preloaded sources and the player. */
    public final void release() {
        retryController.release();
        preloadManager.release();
        exoPlayer.release();
    }
}
