/** Share helpers called from Java: the device model for flow headers and the share action of the player screen. */
package app.api

import android.content.Intent
import android.net.Uri
import android.os.Build
import app.config.EventLogger
import com.belrovex.app.BelroVexApp
import com.belrovex.app.data.model.ShareTemplate
import com.belrovex.app.data.model.VideoItem
import com.belrovex.app.ui.player.PlayerActivity
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

object ShareHelper {
    /** Manufacturer and model, e.g. "Google Pixel 7", capped at 64 characters. */
    @JvmStatic
    fun deviceModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(64)

    /**
     * Shares [video] with the share template of [source] (else the first one): starts an attempt, hands off to the
     * share target app and, when the app is not left within the wait, cancels the attempt.
     */
    @JvmStatic
    fun shareVideo(activity: PlayerActivity, video: VideoItem, source: String, origin: String) {
        val app = activity.application as BelroVexApp
        val deps = app.dependencies()
        val templates = deps.config.shareTemplates.value
        // When no template matches source, the first template is used. An empty list leaves null,
        // which ends at the check below.
        val template = templates.firstOrNull { it.scope == source } ?: templates.firstOrNull()
        // The tap is logged before the null check, so taps with no template are still recorded
        // with template null.
        EventLogger.logEvent("share.tap", "source" to source, "origin" to origin, "video" to video.id, "template" to template?.id)
        if (template == null) return
        val link = link(template)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, template.title)
            .putExtra(Intent.EXTRA_TEXT, listOf(template.text, link).filter { it.isNotBlank() }.joinToString(" "))
        val id = UUID.randomUUID().toString()
        val repo = deps.shareRepository
        deps.scope.launch {
            try {
                // The template's scope wins, and an empty scope falls back to source.
                repo.startAttempt(id, template.scope.ifEmpty { source }, video.id, link)
            } catch (e: CancellationException) {
                // Cancellation must propagate. Other failures are logged and end the share before
                // any chooser opens.
                throw e
            } catch (e: Exception) {
                return@launch EventLogger.logError("share.start_failed", e)
            }
            app.tracker.refreshHandoff(id)
            // Without NO_USER_ACTION the app's own start would give the user-leave hint that means Home.
            activity.startActivity(Intent.createChooser(send, template.title).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION))
            // A false result closes the attempt as cancelled. True leaves the attempt for others
            // to finish.
            if (!repo.awaitDeparture(id)) repo.finish(id, "cancelled")
        }
    }

    /** The template's link: a random enabled entry ("list" mode) or slot (other modes), else its plain link. */
    private fun link(t: ShareTemplate): String {
        if (t.linkMode == "list") {
            // Disabled entries are skipped. With no enabled entry, the plain link is used.
            val e = t.linkEntries.filter { it.enabled }.randomOrNull() ?: return t.link
            return randomize(e.link, e.randomSubdomain, e.randomQuery)
        }
        val s = t.linkSlots.randomOrNull() ?: return t.link
        return randomize(s.customLink.ifBlank { "https://" + s.base }, s.randomSubdomain, s.randomQuery)
    }

    /** Prefixes the host with a random label and/or adds a random `r` query parameter. */
    private fun randomize(link: String, subdomain: Boolean, query: Boolean): String {
        var uri = Uri.parse(link)
        // Links without a host, such as relative ones, keep their authority unchanged.
        if (subdomain && uri.host != null) uri = uri.buildUpon().encodedAuthority(token() + "." + uri.encodedAuthority).build()
        if (query) uri = uri.buildUpon().appendQueryParameter("r", token()).build()
        return uri.toString()
    }

    /**
     * Eight hex characters, the first group of a random UUID, for example "3f2a9c1e".
     */
    private fun token() = UUID.randomUUID().toString().take(8)
}
