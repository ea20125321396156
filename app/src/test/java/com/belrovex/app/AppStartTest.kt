/*
 * Starts the real application under Robolectric and checks several things: the log directory and
 * lifecycle tracking set up at start, a share departure recorded once when going to the
 * background, a configuration change not counting as leaving, a user-leave hint moving the active
 * attempt, finished flows being uploaded and deleted, and image failures being logged. Events are
 * read after draining EventLogger's writer. settle idles the main looper between real sleeps so
 * coroutines on other threads can finish.
 */
package com.belrovex.app

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.ComponentActivity
import app.config.EventLogger
import app.sysavia.ShareDepartureTask
import coil.imageLoader
import coil.request.ImageRequest
import com.belrovex.stub.StubServer
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Getters, so each test reads the application Robolectric created for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BelroVexApp
    private val deps get() = app.dependencies()
    private val repo get() = deps.shareRepository

    private fun events(): List<String> {
        // The drain runs first, so the list read below holds every event queued before the call.
        EventLogger.writer.submit {}.get()
        return EventLogger.pendingEvents.map { (it as JSONObject).getString("event") }
    }

    private fun clearEvents() = EventLogger.writer.submit { EventLogger.pendingEvents.clear() }.get()

    private fun settle(rounds: Int = 200, done: () -> Boolean = { false }) {
        // Up to the given number of rounds, it idles the main looper, checks done(), then sleeps
        // 20 ms.
        repeat(rounds) { shadowOf(getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
    }

    @After
    fun tearDown() {
        EventLogger.currentAttemptId = ""
    }

    @Test
    fun startSetsTheLogUpAndTracksActivities() {
        // At start the last logged event is process.start, and the log directory is
        // share-diagnostics under filesDir.
        assertEquals("process.start", events().last())
        assertEquals(File(app.filesDir, "share-diagnostics"), EventLogger.eventDir)
        assertTrue(EventLogger.eventDir.isDirectory)
        buildActivity(ComponentActivity::class.java).setup()
        assertTrue(events().containsAll(listOf("lifecycle.created", "lifecycle.started", "app.foreground", "lifecycle.resumed")))
        assertTrue(deps.inForeground)
    }

    @Test
    fun backgroundStampsTheDepartureOnceAndConfigChangeIsNoBackground() {
        // The task is expected to return the boot count read from this global setting.
        Settings.Global.putInt(app.contentResolver, "boot_count", 7)
        assertEquals(7, ShareDepartureTask(app, 2).invoke())
        val c = buildActivity(ComponentActivity::class.java).setup()
        settle { deps.scope.coroutineContext.job.children.count() == 1 } // only the uploader is left
        // deviceId() is called before the pending share is set, and the test expects a stored row
        // to read back afterwards.
        runBlocking { deps.userRepository.deviceId(); deps.database.setPendingShare("a1", "home", "v1", "", 1, 1) }
        repo.activeAttempt = "a1"
        clearEvents()
        // Rotation must log neither app.background nor app.foreground.
        c.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertFalse(events().any { it == "app.background" || it == "app.foreground" })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        c.pause().stop()
        // The elapsed time at stop is the departure stamp that the database is expected to reach.
        val left = SystemClock.elapsedRealtime()
        settle { runBlocking { deps.database.read()!!.pendingShareLeft } == left }
        assertFalse(deps.inForeground)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        // A second task run, 3 s later, must not restamp: the journal, the repository and the
        // database all keep the time from the stop.
        ShareDepartureTask(app, 0).invoke()
        settle(10)
        val journal = repo.journalStore.preferences as SharedPreferences
        assertEquals(listOf("a1", left, repo.journalStore.bootCount), listOf(journal.getString("id", ""), journal.getLong("elapsed", 0), journal.getInt("boot", 0)))
        assertEquals(left, repo.departureMs)
        assertEquals(left, runBlocking { deps.database.read()!!.pendingShareLeft })
        assertTrue(events().containsAll(listOf("app.background", "departure.journal", "wechat.departure")))
    }

    @Test
    fun homeHintWithoutDepartureMovesTheAttempt() {
        val c = buildActivity(ComponentActivity::class.java).setup()
        repo.activeAttempt = "a1"
        // With no departure stamped, the leave hint moves the active attempt into hintedAttempt
        // and clears activeAttempt.
        c.userLeaving()
        assertEquals(listOf("a1", ""), listOf(repo.hintedAttempt, repo.activeAttempt))
        assertTrue("share.home_or_task_hint" in events())
        // Pausing sets pickerPaused and resuming clears it.
        assertTrue(c.pause().let { repo.pickerPaused.value })
        assertFalse(c.resume().let { repo.pickerPaused.value })
    }

    @Test
    fun finishedFlowIsUploadedThenDeletedAndPendingKept() {
        val server = StubServer.start(0)
        deps.apiClient.baseUrl = server.baseUrl()
        EventLogger.currentAttemptId = ""
        EventLogger.beginAttempt("f1", "dev", "home")
        EventLogger.finishAttempt("f1", "accepted")
        EventLogger.beginAttempt("f2", "dev", "home")
        EventLogger.currentAttemptId = "" // the app's own later events stay out of f2
        val dir = EventLogger.eventDir
        // Waits until f2 is uploaded and the finished f1's file is deleted, while f2's file stays
        // on disk.
        settle { server.flows().has("f2") && !File(dir, "f1.json").exists() }
        val f1 = server.flows().getAsJsonObject("f1")
        assertEquals("accepted", f1["outcome"].asString)
        assertFalse(f1.has("id"))
        // Same sequence, other content: a new signal must not upload it again.
        val f2 = File(dir, "f2.json")
        // The file is rewritten on the writer executor with a new scope but the same sequence, and
        // trySend signals the uploader; the server must still hold "home" afterwards.
        EventLogger.writer.submit { f2.writeText(JSONObject(f2.readText()).put("scope", "x").toString()) }.get()
        EventLogger.eventChannel.trySend(Unit)
        settle(25)
        assertEquals("home", server.flows().getAsJsonObject("f2")["scope"].asString)
        server.close()
    }

    @Test
    fun imageFailureIsLoggedWithItsHttpCode() {
        StubServer.start(0).use { server ->
            app.imageLoader.enqueue(ImageRequest.Builder(app).data(server.baseUrl() + "/missing.png").build())
            // The expected log line carries the exception's simple name and the 404 code.
            val line = "Image failed: HttpException, HTTP=404"
            settle { ShadowLog.getLogsForTag("ImageLoading").any { it.msg == line } }
            assertTrue(ShadowLog.getLogsForTag("ImageLoading").any { it.msg == line })
        }
    }
}
