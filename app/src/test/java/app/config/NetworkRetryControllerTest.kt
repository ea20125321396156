/*
 * Checks that NetworkRetryController registers a network callback when built, retries after
 * network playback errors with delays of 1 s, 2 s and 4 s, posts no fourth retry until playback
 * reaches READY, and unregisters the callback on release. Time passes by idling the main looper in
 * 250 ms steps while the retry runnable is still pending on the controller's handler.
 */
package app.config

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkRetryControllerTest {
    @Test
    fun networkErrorsRetryAfter1s2s4sThenStopUntilReady() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val player = ExoPlayer.Builder(context).build().apply { playWhenReady = true }
        val c = NetworkRetryController(context, player)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        assertEquals(setOf(c.networkCallback), connectivity.networkCallbacks)
        // Milliseconds until the retry runs after one network error; 0 when none is posted.
        fun retryDelay(): Long {
            c.onPlayerError(PlaybackException("offline", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
            var waited = 0L
            // Delays are measured in 250 ms steps, so each one comes out as a multiple of 250.
            while (c.handler.hasCallbacks(c.retryRunnable)) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250))
                waited += 250
            }
            return waited
        }
        // The fourth error in a row posts no retry, so its measured delay is 0.
        assertEquals(listOf(1000L, 2000L, 4000L, 0L), List(4) { retryDelay() })
        // Reaching READY resets the backoff, so the next error waits 1000 ms again.
        c.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(1000L, retryDelay())
        c.release()
        assertEquals(emptySet<Any>(), connectivity.networkCallbacks)
    }
}
