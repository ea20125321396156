/** Share helpers called from Java: the device model for flow headers and the share action of the player screen. */
package app.api

import android.os.Build
import com.belrovex.app.data.model.VideoItem
import com.belrovex.app.ui.player.PlayerActivity

object ShareHelper {
    /** Manufacturer and model, e.g. "Google Pixel 7", capped at 64 characters. */
    @JvmStatic
    fun deviceModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(64)

    @JvmStatic
    fun shareVideo(activity: PlayerActivity, video: VideoItem, source: String, origin: String) {
        TODO("gap")
    }
}
