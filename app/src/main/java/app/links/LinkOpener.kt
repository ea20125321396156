/** Opens a URL in whatever app handles it. */
package app.links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object LinkOpener {
    /** Starts ACTION_VIEW for [url]; a non-Activity context needs NEW_TASK. No handler: nothing happens. */
    @JvmStatic
    fun open(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // On Android, starting an activity from a non-Activity context without NEW_TASK throws, so
        // this flag is required.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app handles the link: the click does nothing.
        }
    }
}
