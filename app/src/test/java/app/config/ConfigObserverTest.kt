/*
 * Runs SessionLifecycleObserver on the app's real dependency graph with the API pointed at a
 * StubServer, and follows the config stream through the first load, pushed updates, a dropped and
 * reopened stream, and stop. Results are read from the deps.config flows and from the config.*
 * events in EventLogger's pending list. setUp starts the observer and waits until share templates
 * arrive, so each test begins with revision r1 applied. tearDown stops the observer before closing
 * the server.
 */
package app.config

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import app.api.HttpClients
import com.belrovex.app.BelroVexApp
import com.belrovex.stub.StubServer
import com.google.gson.JsonParser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Callable

@RunWith(RobolectricTestRunner::class)
class ConfigObserverTest {
    private val server = StubServer.start(0)
    private val deps = (RuntimeEnvironment.getApplication() as BelroVexApp).dependencies()
    private val owner = ProcessLifecycleOwner.get()
    private lateinit var observer: SessionLifecycleObserver

    /**
     * Polls up to 500 times. Each round makes a real 10 ms sleep, so background threads can
     * progress, and idles the main looper 10 ms, so posted main-thread work runs; that gives about
     * 5 s before the test fails.
     */
    private fun until(what: () -> Boolean) {
        repeat(500) {
            if (what()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        fail("timed out")
    }

    /** Revisions of the logged events named [name]. */
    private fun logged(name: String) = EventLogger.writer.submit(Callable {
        EventLogger.pendingEvents.map { it as JSONObject }.filter { it.getString("event") == name }
            .map { it.getJSONObject("details").optString("revision") }
    }).get()

    private fun publish(json: String) = server.publishConfig(JsonParser.parseString(json).asJsonObject)

    @Before
    fun setUp() {
        EventLogger.writer.submit { EventLogger.pendingEvents.clear() }.get()
        EventLogger.currentAttemptId = ""
        deps.apiClient.baseUrl = server.baseUrl()
        observer = SessionLifecycleObserver(deps)
        observer.onStart(owner)
        until { deps.config.shareTemplates.value.isNotEmpty() }
    }

    @After
    fun tearDown() {
        observer.onStop(owner)
        server.close()
    }

    @Test
    fun foregroundJobFollowsTheConfigStream() {
        assertTrue(deps.foregroundFlow.value)
        // The first revision seen completes configSignal with "r1".
        assertEquals("r1", deps.configSignal!!.getCompleted())
        val config = deps.config
        assertEquals(1, config.watchPolicy.value.requiredShareCount)
        assertTrue(config.playerAd.value.splashImage.startsWith(server.baseUrl()))
        assertEquals(2, config.promotions.value.size)
        assertEquals(2, config.announcements.value.single().blocks.size)
        assertEquals("list", config.shareTemplates.value.single().linkMode)

        // The published object holds only playerAd, and the test waits until that one value
        // changes.
        publish("""{"playerAd":{"countdownSeconds":9}}""")
        until { config.playerAd.value.countdownSeconds == 9 }
        // The stream drops and is reopened: the server announces r2 again, which is not refreshed.
        HttpClients.streamClient.dispatcher.cancelAll()
        // The stream logs r1, r2 and then r2 again after reconnecting, but the refresh log holds
        // r1 and r2 once each, and foreground is logged once despite the reconnect.
        until { logged("config.sse") == listOf("r1", "r2", "r2") }
        assertEquals(listOf("r1", "r2"), logged("config.refresh"))
        assertEquals(1, logged("config.foreground").size)

        val job = observer.job!!
        // onStop must cancel the job and clear foregroundFlow. The wait that follows lets the
        // stream call finish closing before the next start.
        observer.onStop(owner)
        assertTrue(job.isCancelled)
        assertFalse(deps.foregroundFlow.value)
        until { HttpClients.streamClient.dispatcher.runningCallsCount() == 0 }

        // With observeConfig off, onStart leaves job null.
        deps.observeConfig = false
        observer.onStart(owner)
        assertNull(observer.job)
    }

    @Test
    fun aBadPartKeepsItsLastGoodValue() {
        val policy = deps.config.watchPolicy.value
        // The watchPolicy part of this message is expected to be refused while its playerAd part
        // is applied, so the earlier policy must stay equal to the saved one.
        publish("""{"watchPolicy":{"freeWatchCount":0},"playerAd":{"countdownSeconds":7}}""")
        until { deps.config.playerAd.value.countdownSeconds == 7 }
        assertEquals(policy, deps.config.watchPolicy.value)
    }
}
