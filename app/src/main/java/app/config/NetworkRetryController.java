/*
 * Watches an ExoPlayer for network-type playback errors and schedules retries with growing delays,
 * while also registering a callback on the default network. The constructor adds itself as a
 * player listener and registers the callback at once, and release undoes both, so release must be
 * called when the player is no longer used. The retry runnable and the network callback are each
 * built around this controller, and the attempt counter resets when playback becomes ready or
 * moves to another item.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import kotlin.collections.CollectionsKt;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;

import network.DefaultNetworkCallback;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import runnables.TaskRunnable;

public final class NetworkRetryController implements Player.Listener {
	public final ExoPlayer player;
	public final Handler handler;
	public final ConnectivityManager connectivity;
	public final TaskRunnable retryRunnable;
	public final DefaultNetworkCallback networkCallback;
	public int retryCount;
	public boolean registered;
	public boolean active;

	public NetworkRetryController(Context context, ExoPlayer player) {
		super();
		this.player = player;
		// Posting to the player's application looper runs retries on the thread from which the
		// player is meant to be accessed.
		this.handler = new Handler(player.getApplicationLooper());
		this.connectivity = context.getSystemService(ConnectivityManager.class);
		this.retryRunnable = new TaskRunnable(19, this);
		this.networkCallback = new DefaultNetworkCallback(1, this);
		player.addListener(this);
		this.connectivity.registerDefaultNetworkCallback(this.networkCallback);
		// The flag lets release unregister exactly once; ConnectivityManager throws if a callback
		// that is not registered is unregistered.
		this.registered = true;
	}

	/** Unregisters the network callback, stops listening to the player and drops any pending retry. */
	public final void release() {
		if(this.registered) {
			this.connectivity.unregisterNetworkCallback(this.networkCallback);
			this.registered = false;
		}
		this.player.removeListener(this);
		this.handler.removeCallbacks(this.retryRunnable);
	}

	public static boolean isRetryableError(PlaybackException error) {
		// Only unspecified I/O errors and failed or timed-out connections are retried. A null error gives false.
		return CollectionsKt.contains((Iterable) CollectionsKt.listOf(new Integer[]{PlaybackException.ERROR_CODE_IO_UNSPECIFIED, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT}), error != null ? Integer.valueOf(error.errorCode) : null);
	}

	@Override
	public final void onPlayerError(PlaybackException error) {
		Intrinsics.checkNotNullParameter(error, "error");
		// Any pending retry is removed first, so each error leaves at most one retry scheduled.
		this.handler.removeCallbacks(this.retryRunnable);
		// up to three retries, waiting 1 s, 2 s and 4 s
		if(this.player.getPlayWhenReady() && NetworkRetryController.isRetryableError(error)) {
			int attempts = this.retryCount;
			if(attempts < 3) {
				// Worked delays: retryCount 0, 1 and 2 give 1000, 2000 and 4000 ms; at 3 nothing
				// more is posted until a reset.
				this.handler.postDelayed(this.retryRunnable, 1000L << attempts);
				// Counted only when a retry is posted, so a non-retryable error or a paused player
				// uses none of the budget.
				this.retryCount += 1;
			}
		}
	}

	@Override
	public final void onPlaybackStateChanged(int playbackState) {
		// Once ready, playback recovered, so the attempt counter resets and any pending retry is
		// dropped.
		if(playbackState == Player.STATE_READY) {
			this.retryCount = 0;
			this.handler.removeCallbacks(this.retryRunnable);
		}
	}

	@Override
	public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
		// A new media item starts with the full retry budget.
		this.retryCount = 0;
		this.handler.removeCallbacks(this.retryRunnable);
	}

	@Override
	public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		// Pausing drops a pending retry but keeps the counter, so errors after resuming continue
		// the backoff.
		if(!playWhenReady) {
			this.handler.removeCallbacks(this.retryRunnable);
		}
	}
}
