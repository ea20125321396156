/*
 * Tests VideoApiClient against two fakes: a StubServer whose canned feeds, membership and
 * share-attempt rules drive the normal paths, and a MockWebServer whose queued replies drive
 * failures such as a bad status, an empty body, a mismatched id and a dropped connection. After
 * each call the tests read EventLogger's pending events on its writer executor and compare the
 * http.* trail with the calls made. setUp points the logger at a temporary folder and clears the
 * pending list before each test. tearDown waits on the writer before it detaches the directory and
 * closes both servers.
 */
package app.api

import android.app.Application
import app.config.EventLogger
import com.belrovex.stub.StubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoApiClientTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Port 0 lets the system pick a free port, so each URL in the tests is built from baseUrl().
     */
    private val server = StubServer.start(0)
    private val api = VideoApiClient(server.baseUrl() + "/")
    private val mock = MockWebServer()

    @Before
    fun setUp() {
        EventLogger.eventDir = tmp.root
        EventLogger.currentAttemptId = ""
        // The clear runs on the writer executor, the same one the tests read pending events
        // through, and get() makes it finish before the test body starts.
        EventLogger.writer.submit { EventLogger.pendingEvents.clear() }.get()
    }

    @After
    fun tearDown() {
        // Awaiting an empty task on the writer lets the event writes the test queued run before
        // eventDir is set to null.
        EventLogger.writer.submit {}.get()
        EventLogger.eventDir = null
        server.close()
        mock.shutdown()
    }

    /** The http.* events logged so far, as "name route [status]". */
    private fun httpEvents(): List<String> = EventLogger.writer.submit<List<String>> {
        // Each entry becomes "event route status" and trim drops the gaps left by missing fields;
        // an http.return_payload entry with no route or status comes out as just
        // "http.return_payload".
        EventLogger.pendingEvents.map { it as JSONObject }.filter { it.getString("event").startsWith("http.") }.map {
            val d = it.getJSONObject("details")
            "${it.getString("event")} ${d.optString("route")} ${d.opt("status") ?: ""}".trim()
        }
    }.get()

    /**
     * The replies are enqueued in order and MockWebServer serves one per request, so the Nth call
     * made through the returned client gets the Nth reply.
     */
    private fun mockApi(vararg replies: MockResponse): VideoApiClient {
        replies.forEach(mock::enqueue)
        return VideoApiClient(mock.url("/").toString())
    }

    @Test
    fun homeFeedComesInServerOrder() = runBlocking {
        assertEquals(listOf("v1", "v2", "v3", "v4", "v5", "v6"), api.fetchHomeVideos()!!.map { it.id })
    }

    @Test
    fun recommendationsAndLatestRelease() = runBlocking {
        assertEquals(listOf("s1", "s2", "s3"), api.fetchRecommendedList()!!.map { it.id })
        val release = api.fetchLatestRelease()!!
        assertEquals(2, release.versionCode)
        assertEquals(server.baseUrl() + "/files/app-release.apk", release.apkUrl)
    }

    @Test
    fun registeredDeviceReadsItsMembership() = runBlocking {
        // A fixed stub clock makes serverTimeMillis and the expiry arithmetic predictable.
        server.setClock(Clock.fixed(Instant.parse("2024-01-02T00:00:00Z"), ZoneOffset.UTC))
        // A device reporting zero shares and no opened time comes back with no expiry.
        val fresh = api.fetchDeviceMembership("d1", 0, null)
        assertEquals(0, fresh.shareCount)
        assertNull(fresh.expiresAt)
        val opened = Instant.parse("2024-01-01T12:00:00Z").epochSecond
        // d2 reports 7 shares and an opened time 12 hours before the server clock; the stub
        // answers 3 shares, echoes openedAt and sets the expiry 24 × 3600 s after it.
        val member = api.fetchDeviceMembership("d2", 7, opened)
        assertEquals(3, member.shareCount)
        assertEquals(opened, member.openedAt)
        assertEquals(opened + 24 * 3600, member.expiresAt)
        assertEquals(Instant.parse("2024-01-02T00:00:00Z").toEpochMilli(), member.serverTimeMillis)
    }

    @Test
    fun shareAttemptIsJudgedByTimeAway() = runBlocking {
        val short = "00000000-0000-0000-0000-000000000001"
        val long = "00000000-0000-0000-0000-000000000002"
        api.createShareAttempt(short, "d1", "home")
        api.createShareAttempt(long, "d1", "home")
        // 4,999 ms away is rejected and 5,000 ms is accepted, which puts the boundary at exactly
        // 5,000 ms. The expected trail shows that each update logs http.return_payload before its
        // request and uses the route template "/api/share-attempts/:id" rather than the attempt
        // id.
        val rejected = api.updateShareAttempt(short, 4_999, "d1")
        assertFalse(rejected.accepted)
        assertEquals(0, rejected.membership.shareCount)
        val accepted = api.updateShareAttempt(long, 5_000, "d1")
        assertTrue(accepted.accepted)
        assertEquals(1, accepted.membership.shareCount)
        assertEquals(
            listOf("http.request /api/share-attempts", "http.response /api/share-attempts 200").let { it + it } +
                listOf("http.return_payload", "http.request /api/share-attempts/:id", "http.response /api/share-attempts/:id 200")
                    .let { it + it },
            httpEvents()
        )
    }

    @Test
    fun submitShareSendsOneEventPerCall() = runBlocking {
        // Two identical calls give two server events with different ids, and submitShare adds no
        // http.* events.
        repeat(2) { api.submitShare("share", "v1", "d1", "tok") }
        val events = server.events().map { JSONObject(it.toString()) }
        assertEquals(listOf("tok", "tok"), events.map { it.getString("detail") })
        assertEquals("v1", events[0].getString("videoId"))
        assertTrue(events[0].getString("id") != events[1].getString("id"))
        assertEquals(emptyList<String>(), httpEvents())
        // The test passes only if a 500 reply to submitShare raises nothing out of the call.
        mockApi(MockResponse().setResponseCode(500)).submitShare("share", "v1", "d1", "tok")
    }

    @Test
    fun flowUploadGoesWithoutIdAndUnlogged() = runBlocking {
        // The stub stores the uploaded flow under the key f1 without the body's "id" field, and
        // this upload adds no http.* events.
        api.sendEventInBackground("f1", JSONObject().put("id", "f1").put("outcome", "accepted").put("sequence", 3))
        val flow = JSONObject(server.flows().get("f1").toString())
        assertEquals("accepted", flow.getString("outcome"))
        assertFalse(flow.has("id"))
        assertEquals(emptyList<String>(), httpEvents())
    }

    @Test
    fun transportErrorsKeepTheirTypes() = runBlocking<Unit> {
        // The queued replies are a 500, an empty 200 and a body whose id "other" does not match
        // the requested "a". The failure types are expected in that order, and only the first two
        // add http.failed after the response. The route is shortened to "/a" before the
        // comparison.
        val failing = mockApi(MockResponse().setResponseCode(500), MockResponse(), MockResponse().setBody("""{"id":"other"}"""))
        val status = assertThrows(HttpStatusException::class.java) { runBlocking { failing.createShareAttempt("a", "d", "s") } }
        assertEquals(500, status.code)
        assertThrows(EmptyBodyException::class.java) { runBlocking { failing.createShareAttempt("a", "d", "s") } }
        assertThrows(IllegalArgumentException::class.java) { runBlocking { failing.createShareAttempt("a", "d", "s") } }
        assertEquals(
            listOf("http.request /a", "http.response /a 500", "http.failed /a") +
                listOf("http.request /a", "http.response /a 200", "http.failed /a") +
                listOf("http.request /a", "http.response /a 200"),
            httpEvents().map { it.replace("/api/share-attempts", "/a") }
        )
    }

    @Test
    fun fetchFailuresBecomeNullButCancellationPropagates() = runBlocking {
        // A 404, a body without "list" and a body cut off mid-stream must each make the fetch
        // return null, not throw. The timeout keeps the cut-off case from hanging the test.
        val failing = mockApi(MockResponse().setResponseCode(404).setBody("missing"), MockResponse().setBody("{}"),
            MockResponse().setBody("""{"list":[]}""").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        assertNull(failing.fetchHomeVideos())
        assertNull(failing.fetchRecommendedList())
        assertNull(withTimeout(5_000) { failing.fetchHomeVideos() })
        // Nothing listens on loopback port 1, so the connection is refused and the fetch gives
        // null.
        assertNull(VideoApiClient("http://127.0.0.1:1").fetchLatestRelease())
        // NO_RESPONSE leaves the next request hanging, so the job below is still in flight when it
        // is cancelled.
        mock.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        var returned = false
        val job = launch(Dispatchers.IO) { failing.fetchHomeVideos(); returned = true }
        // The 404's connection is handed back and reused; the broken-off one is not.
        assertEquals(listOf(0, 1, 2, 0), List(4) { mock.takeRequest().sequenceNumber })
        job.cancelAndJoin()
        // returned stays false, which shows that the cancellation came out of fetchHomeVideos as
        // an exception and was not turned into a null result like the other failures.
        assertFalse(returned)
    }
}
