/*
 * Checks that the shorts feed recovers from a failed first load through Retry. It then reports one
 * view event for each short it settles on, both to the server and to the local analytics buffer.
 */
package videos

import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.config.Analytics
import app.config.AnalyticsEvent
import com.belrovex.app.BelroVexApp
import com.belrovex.app.MainActivity
import com.belrovex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun until(done: () -> Boolean) = rule.waitUntil(5000) { shadowOf(getMainLooper()).idle(); done() }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun feedRetriesThenReportsTheShortItSettlesOn() {
        val deps = ApplicationProvider.getApplicationContext<BelroVexApp>().dependencies()
        deps.observeConfig = false
        // The first load targets a closed port, so the feed fails and offers Retry.
        deps.apiClient.baseUrl = "http://127.0.0.1:1"
        // The server runs from the start, but the app reaches it only after the base URL is
        // switched.
        StubServer.start(0).use { server ->
            ActivityScenario.launch(MainActivity::class.java)
            rule.onNodeWithText("Shorts").performClick()
            until { shown("Nothing to show. Retry") }
            // Pointing at the server before tapping Retry lets the reload succeed.
            deps.apiClient.baseUrl = server.baseUrl()
            rule.onNodeWithText("Nothing to show. Retry").performClick()
            // The load shows the first short, which is reported once.
            until { server.events().size() == 1 }
            // Swiping up moves to the next short.
            rule.onNodeWithText("Short: Rain").performTouchInput { swipeUp() }
            until { server.events().size() == 2 }
            // The events arrive in order, one for each short shown.
            assertEquals(listOf("short_view s1", "short_view s2"), server.events().map { it.asJsonObject.run { "${this["kind"].asString} ${this["videoId"].asString}" } })
            // The latest event in the local analytics buffer names s2 as well.
            assertEquals("s2", ((Analytics.buffer.last() as AnalyticsEvent).params as Map<*, *>)["id"])
        }
    }
}
