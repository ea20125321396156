/*
 * Checks how EventLogger writes one flow file per attempt into a temporary folder: which events a
 * flow holds, how its outcome is settled, and how files and events are capped. Logging calls queue
 * work on the writer executor, so each test drains it before reading files. setUp clears pending
 * events and processStartEvent on that executor and resets currentAttemptId.
 */
package app.config

import android.app.Application
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLoggerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Waiting on an empty task lets the writes queued before it run.
     */
    private fun drain() = EventLogger.writer.submit {}.get()

    private fun flow(id: String) = JSONObject(File(tmp.root, "$id.json").readText())

    private fun eventNames(flow: JSONObject) =
        List(flow.getJSONArray("events").length()) { flow.getJSONArray("events").getJSONObject(it).getString("event") }

    @Before
    fun setUp() {
        EventLogger.eventDir = tmp.root
        EventLogger.writer.submit { EventLogger.pendingEvents.clear(); EventLogger.processStartEvent = null }.get()
        EventLogger.currentAttemptId = ""
    }

    @After
    fun tearDown() {
        drain()
        EventLogger.eventDir = null
    }

    @Test
    fun flowFileRecordsAnAttemptFromBeginToEnd() {
        // "pre" is logged before any attempt yet is the first event in f1's file, so events
        // pending at beginAttempt go into the flow. The expected sequence of 5 matches the five
        // events recorded.
        EventLogger.logEvent("pre")
        EventLogger.beginAttempt("f1", "dev", "home")
        EventLogger.logEvent("x")
        EventLogger.logError("e", IOException("boom"))
        EventLogger.finishAttempt("f1", "accepted")
        drain()
        val flow = flow("f1")
        assertEquals("dev", flow.getString("deviceId"))
        assertEquals("home", flow.getString("scope"))
        assertEquals("1.0.0", flow.getString("appVersion"))
        assertEquals("accepted", flow.getString("outcome"))
        assertEquals(5, flow.getInt("sequence"))
        assertEquals(listOf("pre", "flow.begin_or_restore", "x", "e", "flow.end"), eventNames(flow))
        val error = flow.getJSONArray("events").getJSONObject(3).getJSONObject("details")
        // errorTypes holds the exception's simple class name.
        assertEquals("IOException", error.getString("errorTypes"))
    }

    @Test
    fun anErrorOutcomeIsNotReplacedByCancelled() {
        EventLogger.beginAttempt("f2", "dev", "home")
        // A later "cancelled" must not replace an "error" outcome.
        EventLogger.finishAttempt("f2", "error")
        EventLogger.finishAttempt("f2", "cancelled")
        drain()
        assertEquals("error", flow("f2").getString("outcome"))
    }

    @Test
    fun oldFilesAndEventsArePrunedToTheCaps() {
        // Thirty-five files get rising modification times, set at 1000 ms steps, so their age
        // order is fixed. With "big" there are 36 and the cap leaves 30.
        for (i in 1..35) {
            EventLogger.beginAttempt("old$i", "dev", "home")
            drain()
            File(tmp.root, "old$i.json").setLastModified(i * 1000L)
        }
        EventLogger.beginAttempt("big", "dev", "home")
        // 301 events plus the begin event make 302. The cap keeps 300, among them the first event
        // (the begin) and the newest, n300.
        repeat(301) { EventLogger.logEvent("n$it") }
        drain()
        assertEquals(30, tmp.root.listFiles()!!.size)
        val events = eventNames(flow("big"))
        assertEquals(300, events.size)
        assertEquals("flow.begin_or_restore", events.first())
        assertEquals("n300", events.last())
    }
}
