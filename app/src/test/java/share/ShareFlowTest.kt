/*
 * Tests the share-to-unlock flow on the player screen against a StubServer. Tapping share starts a
 * chooser, leaving and coming back is timed on the elapsed-realtime clock, and the time away
 * decides whether the attempt is accepted, counted and reported to the server. Attempts are
 * tracked in the local database row (pending share id and departure) and in a preferences journal,
 * which a cold start reads back. The last test drives the departure-wait step alone on virtual
 * time.
 */
package share

import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.activity.ComponentActivity
import android.os.Looper.getMainLooper
import androidx.lifecycle.ViewModelProvider
import app.config.DiagnosticsAction
import app.config.EventLogger
import app.coroutine.DepartureWaitTask
import app.localstate.LocalStateEntity
import app.watch.WatchViewModel
import com.belrovex.app.BelroVexApp
import com.belrovex.app.data.model.VideoItem
import com.belrovex.app.ui.player.PlayerActivity
import com.belrovex.stub.StubServer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareFlowTest {
    private val app get() = RuntimeEnvironment.getApplication() as BelroVexApp
    private val deps get() = app.dependencies()
    /**
     * A new server for each test, since JUnit creates a fresh instance per test method; tearDown
     * closes it.
     */
    private val server = StubServer.start(0)
    private val video by lazy { VideoItem("v1", "River Town", "", server.baseUrl() + "/media/v1.mp4") }
    /**
     * Blocks for the local state row; the test fails if no row exists.
     */
    private fun row() = runBlocking { deps.database.read()!! }

    private fun settle(done: () -> Boolean) {
        // Polls about 6 s (300 × 20 ms), idling the main looper each time.
        repeat(300) { shadowOf(getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        error("not settled")
    }

    /**
     * The outcome the app last reported for an attempt through the share-flows endpoint, or null
     * if none has arrived yet.
     */
    private fun outcome(id: String) = server.flows().getAsJsonObject(id)?.get("outcome")?.asString

    /** Opens the player with the config loaded and the free watch used up. */
    private fun player(): ActivityController<PlayerActivity> {
        deps.apiClient.baseUrl = server.baseUrl()
        // Loads the policy, creates the device id and uses up the free watch, so that only an
        // accepted share unlocks the player.
        runBlocking { deps.config.refresh(); deps.userRepository.deviceId(); deps.database.countTrialWatch() }
        return buildActivity(PlayerActivity::class.java, PlayerActivity.intent(app, video)).setup()
    }

    /** Taps share; returns the attempt id and the started share Intent. */
    private fun share(c: ActivityController<PlayerActivity>): Pair<String, Intent> {
        DiagnosticsAction(c.get(), video, "test").invoke()
        var started: Intent? = null
        // Waits until the app starts an activity and keeps that intent.
        settle { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return deps.shareRepository.activeAttempt to started!!
    }

    /** Leaves for the share target app, stays [seconds] and comes back; returns when the attempt is settled. */
    private fun away(c: ActivityController<PlayerActivity>, seconds: Long) {
        // Stopping without userLeaving, as when the chooser covers the screen, records a
        // departure; with userLeaving first, the attempt is cancelled instead (see the second
        // test).
        c.pause().stop()
        // Time moves only after the departure is recorded, so the advance counts as time away.
        settle { row().pendingShareLeft > 0 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        c.restart().resume()
        // Settled once the pending share is cleared from the row.
        settle { row().pendingShareId.isEmpty() }
    }

    @After
    fun tearDown() {
        // EventLogger keeps one shared attempt id, so it is reset to keep one test's attempt out
        // of the next test's events.
        EventLogger.currentAttemptId = ""
        server.close()
    }

    @Test
    fun returnsAreJudgedByTimeAwayAndAnAcceptedShareUnlocksTheVideo() {
        val c = player()
        val vm = ViewModelProvider(c.get())[WatchViewModel::class.java]
        val (soon, intent) = share(c)
        // The share goes through the system chooser, which wraps a plain-text send.
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        val send = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        // The text ends in a link with an eight-character r parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.matches(Regex("I am watching this, come along: https://example.com/watch\\?r=\\w{8}")))
        // Two seconds away is too short under the loaded policy.
        away(c, 2)
        // Rejected: the row marks the rejection and no share is counted.
        assertEquals(listOf(true, 0), row().let { listOf(it.shareRejected, it.watchShareCount) })
        settle { outcome(soon) == "rejected" }
        // The video stays locked after a rejection.
        assertFalse(vm.uiState.value.accessAllowed)

        val (id, _) = share(c)
        // Six seconds away is long enough.
        away(c, 6)
        // Accepted: one share is counted locally, and the membership count stored from the
        // server's reply is one.
        assertEquals(listOf(false, 1, 1), row().let { listOf(it.shareRejected, it.watchShareCount, it.memberShareCount) })
        // The attempt and its departure time are cleared.
        assertEquals("" to 0L, deps.shareRepository.let { it.activeAttempt to it.departureMs })
        // The server records the acceptance, and the player unlocks.
        settle { outcome(id) == "accepted" && vm.uiState.value.accessAllowed }
    }

    @Test
    fun homeBeforeLeavingCancelsTheAttempt() {
        val c = player()
        val (id, _) = share(c)
        // userLeaving, as the Home key causes, before the screen stops cancels the attempt instead
        // of timing it.
        c.userLeaving()
        settle { row().pendingShareId.isEmpty() && outcome(id) == "cancelled" }
        assertEquals(id, deps.shareRepository.hintedAttempt)
    }

    @Test
    fun coldStartRestoresTheAttemptAndItsJournalledDeparture() {
        deps.apiClient.baseUrl = server.baseUrl()
        // Elapsed realtime moves forward 10 s first, so that now − 7000 and now − 6000 below stay
        // positive.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        val now = SystemClock.elapsedRealtime()
        runBlocking {
            // The attempt is registered on the server under this device, so it can be judged
            // there.
            deps.apiClient.createShareAttempt("c1", deps.userRepository.deviceId(), "player")
            // A pending share that departed 7 s ago, as an earlier process would have left it in
            // the database.
            deps.database.setPendingShare("c1", "player", "v1", "", now - 7000, 0)
        }
        (deps.shareRepository.journalStore.preferences as SharedPreferences).edit()
            .putString("id", "c1").putLong("elapsed", now - 6000).putInt("boot", deps.shareRepository.journalStore.bootCount).commit()
        // Starting a plain activity is enough for the app to pick up the journalled attempt; both
        // recorded departures lie 6 s or more in the past, and the share is accepted and counted.
        buildActivity(ComponentActivity::class.java).setup()
        settle { row().pendingShareId.isEmpty() && outcome("c1") == "accepted" }
        assertEquals(1, row().watchShareCount)
    }

    @Test
    fun departureWaitOutcomes() = runTest {
        // Feeds one local-state row and a paused flag through the wait step; only left and paused
        // change between the calls below.
        fun wait(left: Long, paused: Boolean) = flowOf(LocalStateEntity(0, "d", 0, 0, 0, "a", "", "", "", 0, 0, left,
            null, null, null, null, null, null, 0, 0, 0, null, null, 0, 0, 0, 0, false) to paused)
            .transformLatest(DepartureWaitTask("a", 2))
        // With a departure recorded and not paused, the wait emits true.
        assertEquals(listOf(true), wait(5, false).toList())
        // Paused with no departure, it emits nothing.
        assertEquals(listOf<Any>(), wait(0, true).toList())
        // Clears the queued events on the logger's writer thread, after any earlier writes, so
        // that only this case's events remain.
        EventLogger.writer.submit { EventLogger.pendingEvents.clear() }.get()
        // With no departure and not paused, the wait gives up and emits false.
        assertEquals(listOf(false), wait(0, false).toList())
        // It waited 10 s of virtual time, which runTest skips through.
        assertEquals(10_000L, currentTime)
        // An empty task on the writer returns only after the queued timeout event has been
        // written.
        EventLogger.writer.submit {}.get()
        assertTrue(EventLogger.pendingEvents.any { (it as JSONObject).getString("event") == "wechat.departure_timeout" })
    }
}
