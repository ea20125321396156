/*
 * Checks the home screen's announcement dialogs and player-ad overlays. Content is put straight
 * into the config state, and then the main activity starts offline. Each tap reports the link it
 * opened as a view intent, or null when nothing was started.
 */
package prompts

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.belrovex.app.BelroVexApp
import com.belrovex.app.MainActivity
import com.belrovex.app.data.model.Announcement
import com.belrovex.app.data.model.AnnouncementBlock
import com.belrovex.app.data.model.PlayerAd
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OverlaysTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<BelroVexApp>()
    private val deps = app.dependencies()

    /** Launches the launcher offline and forgets its own start. */
    private fun launch() {
        deps.observeConfig = false
        deps.apiClient.baseUrl = "http://127.0.0.1:1"
        ActivityScenario.launch(MainActivity::class.java)
        // Drops the intents recorded while starting, so the next started activity that is read
        // comes from a tap.
        shadowOf(app).clearNextStartedActivities()
    }

    /** Taps [text]; returns the link it opened, if any. */
    private fun tap(text: String): String? {
        rule.onNodeWithText(text).performClick()
        // Only a view intent counts as an opened link; any other started intent fails the
        // assertion.
        return shadowOf(app).nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString
    }

    @Test
    fun announcementOpensItsLinksButNotBlankOnes() {
        // Set before launch, while no config is fetched from the network.
        deps.config.announcements.value = listOf(
            Announcement("a1", "News", "", "", "https://example.com/news", "home", listOf(AnnouncementBlock.Ad("", "https://example.com/ad", true))),
            Announcement("a2", "Blank", "", "", " ", "home"),
        )
        launch()
        // The first announcement's title opens its link, and its ad block opens the ad link.
        assertEquals("https://example.com/news", tap("News"))
        assertEquals("https://example.com/ad", tap("Ad: https://example.com/ad"))
        // OK closes the first announcement without opening anything; the second one, whose link is
        // only a space, then appears, and its title opens nothing.
        assertEquals(null, tap("OK"))
        assertEquals(null, tap("Blank"))
        assertEquals(null, tap("OK"))
        // Both dialogs are gone.
        assertEquals(0, rule.onAllNodesWithText("OK").fetchSemanticsNodes().size)
    }

    @Test
    fun playerAdSplashCountsDownIntoItsBanner() {
        deps.config.playerAd.value = PlayerAd(enabled = true, countdownSeconds = 2, splashLink = "https://example.com/splash", bannerLink = "https://example.com/banner")
        launch()
        // The splash shows its countdown, here 2, and a tap opens the splash link.
        assertEquals("https://example.com/splash", tap("Ad · 2"))
        // 2.5 s on the Compose clock outlasts the two-second countdown, after which the banner
        // labelled Ad takes its place.
        rule.mainClock.advanceTimeBy(2500)
        assertEquals("https://example.com/banner", tap("Ad"))
    }
}
