/** State of a video list screen. */
package videos

import com.belrovex.app.data.model.VideoItem

class VideoListState(@JvmField val onVideoSelected: (VideoItem) -> Unit)
