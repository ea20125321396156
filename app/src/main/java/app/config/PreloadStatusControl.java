package app.config;

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl;

/**
 * Preload status control of a VideoPlayerHolder's preload manager (kind 13): how far each ranked
 * item is preloaded, from the holder's readiness.
 */
public final class PreloadStatusControl implements TargetPreloadStatusControl<Integer, DefaultPreloadManager.PreloadStatus> {
	public final int kind;
	public final VideoPlayerHolder holder;

	public PreloadStatusControl(int kind, VideoPlayerHolder holder) {
		this.kind = kind;
		this.holder = holder;
	}

	@Override
	public final DefaultPreloadManager.PreloadStatus getTargetPreloadStatus(Integer rankingData) {
		// rankingData must not be null, or the unboxing throws. With no current video the rank is
		// -1, so ranks 0 and 1 get distances 1 and 2.
		int distance = rankingData - this.holder.currentRank();
		// With current rank 4, only ranks 5 and 6 are preloaded. The current item and those behind
		// it are not.
		if(distance < 1 || distance > 2) {
			return DefaultPreloadManager.PreloadStatus.PRELOAD_STATUS_NOT_PRELOADED;
		}
		// The next two only buffer ahead while the current video plays smoothly; otherwise they are only prepared.
		return this.holder.readyToPlay ? DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(5000L)
				: DefaultPreloadManager.PreloadStatus.PRELOAD_STATUS_SOURCE_PREPARED;
	}
}
