/** One row of a video list. */
package app.player

import com.belrovex.app.data.model.VideoItem

/**
 * Holds exactly one video item and no other row state.
 */
class VideoRow(@JvmField val video: VideoItem)
