/*
 * Checks the settings screen's cache controls and its device-ID copy, reached from the main
 * activity with the app offline. The video cache is filled beforehand from a StubServer clip; the
 * test then clears it and the image cache and expects the size line and the toasts to follow, and
 * finally checks that the copied ID matches the repository's.
 */
package preferences

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheWriter
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.belrovex.app.BelroVexApp
import com.belrovex.app.MainActivity
import com.belrovex.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Idles the main looper on each poll so toasts and posted work get processed, for up to 5 s.
     */
    private fun until(done: () -> Boolean) = rule.waitUntil(5000) { shadowOf(getMainLooper()).idle(); done() }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun cacheSizeClearsToZeroAndDeviceIdIsCopied() {
        val app = ApplicationProvider.getApplicationContext<BelroVexApp>()
        val deps = app.dependencies()
        deps.observeConfig = false
        // Nothing normally listens on loopback port 1, so the app's own requests fail.
        deps.apiClient.baseUrl = "http://127.0.0.1:1"
        // The clip is written into the player's cache through the player's own data source, so the
        // bytes stay cached after the server closes.
        StubServer.start(0).use { server ->
            CacheWriter(deps.playerEngine.cacheDataSourceFactory.value.createDataSource(), DataSpec(Uri.parse(server.baseUrl() + "/media/s1.mp4")), null, null).cache()
        }
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Settings").performClick()
        // 261 876 bytes are 255.7 KiB, so the expected text shows whole kilobytes rounded down.
        until { shown("Video cache: 255 KB") } // the stub's 261 876 media bytes
        rule.onNodeWithText("Clear video cache").performClick()
        until { shown("Video cache: 0 KB") }
        assertEquals("Video cache cleared", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Clear image cache").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Image cache cleared" }
        rule.onNodeWithText("Copy device ID").performClick()
        // deviceId is a suspend call, hence runBlocking; both the toast and the clipboard must
        // carry this id.
        val id = runBlocking { deps.userRepository.deviceId() }
        until { shown("Device ID copied: $id") }
        assertEquals(id, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }
}
