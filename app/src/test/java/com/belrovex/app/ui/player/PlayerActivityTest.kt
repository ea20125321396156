/*
 * Runs the player screen under Robolectric. One test plays a StubServer clip, checks that it went
 * through the player's cache, drags to seek, and checks that closing the screen leaves no network
 * callbacks registered. The other toggles a video's favourite with no server reachable and reopens
 * the screen to see the state kept.
 */
package com.belrovex.app.ui.player

import android.net.ConnectivityManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ActivityScenario
import com.belrovex.app.BelroVexApp
import com.belrovex.app.data.model.VideoItem
import com.belrovex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun playsTheVideoThroughTheCacheAndADragSeeks() {
        val server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication() as BelroVexApp
        // The cache the player reads through; the assertions below show its keys are media URLs.
        val cache = app.dependencies().playerEngine.cache
        app.dependencies().apiClient.baseUrl = server.baseUrl()
        val url = server.baseUrl() + "/media/v1.mp4"
        val scenario = ActivityScenario.launch<PlayerActivity>(PlayerActivity.intent(app, VideoItem("v1", "River Town", "", url)))
        lateinit var player: ExoPlayer
        // onActivity runs on the main thread and returns after the block, so player is set before
        // the loop reads it.
        scenario.onActivity { player = it.holder.exoPlayer }
        var rounds = 0
        // Waits up to 100 rounds of about 100 ms for the player to be ready and for bytes to reach
        // the cache; the loop ends either way, and the assertions below catch a timeout.
        while ((player.playbackState != Player.STATE_READY || cache.cacheSpace == 0L) && rounds++ < 100) {
            compose.waitForIdle()
            Thread.sleep(100)
        }
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(url in cache.keys)
        assertTrue(cache.cacheSpace > 0)
        // Paused so that the position changes only through the seek.
        player.pause()
        compose.mainClock.advanceTimeBy(1000) // the overlay sees the player ready
        val before = player.currentPosition
        // A 50 px drag to the right is expected to seek forward by one to five seconds.
        compose.onRoot().performTouchInput { swipe(Offset(10f, 20f), Offset(60f, 20f)) }
        assertTrue(player.currentPosition - before in 1000..5000)
        scenario.close()
        // Closing the screen releases the player and its retry controller's network callback.
        assertEquals(emptySet<Any>(), shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks)
        server.close()
    }

    @Test
    fun theFavouriteLineTogglesThatVideosFavourite() {
        val app = RuntimeEnvironment.getApplication() as BelroVexApp
        // Nothing normally listens on loopback port 1, so the app's network calls fail and the
        // screen runs offline.
        app.dependencies().apiClient.baseUrl = "http://127.0.0.1:1"
        // Every opening uses the same item id, v1, and differs only in the media URL.
        fun open(name: String) = ActivityScenario.launch<PlayerActivity>(PlayerActivity.intent(app, VideoItem("v1", "River Town", "", "http://127.0.0.1:1/$name")))
        fun tap(text: String) = compose.onNodeWithText(text).performClick()
        fun shows(text: String) = compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        open("v1.mp4").use { shows("Not in favourites"); tap("Not in favourites"); shows("In favourites") }
        // v2.mp4 is not a favourite although its item id is also v1, so the favourite follows the
        // media URL.
        open("v2.mp4").use { shows("Not in favourites") }
        // The state set in the first opening survived closing the screen, and a second tap toggles
        // it back.
        open("v1.mp4").use { shows("In favourites"); tap("In favourites"); shows("Not in favourites") }
    }
}
