/*
 * Drives LifecycleJobObserver with a hand-built lifecycle and checks that it keeps one job per
 * start, cancels and clears it on stop, and creates a new one on the next start. The job runs a
 * RequestFunction that calls VideoApiClient's searchVideos, named by string, against a
 * MockWebServer. The observer's scope uses a StandardTestDispatcher, so the job runs only when the
 * scheduler is advanced.
 */
package app.config

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.api.VideoApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleJobObserverTest {
    @Test
    fun oneRequestJobPerStartCancelledOnStop() {
        MockWebServer().use { web ->
            web.enqueue(MockResponse().setBody("""{"list":[]}"""))
            val scheduler = TestCoroutineScheduler()
            val observer = LifecycleJobObserver(CoroutineScope(StandardTestDispatcher(scheduler)), Dispatchers.IO,
                RequestFunction(4, 0, VideoApiClient::class.java, VideoApiClient(web.url("/").toString()), "searchVideos", ""))
            val owner = object : LifecycleOwner {
                // createUnsafe skips the main-thread checks, so the test thread can move the
                // registry between states.
                override val lifecycle = LifecycleRegistry.createUnsafe(this)
            }
            owner.lifecycle.addObserver(observer)
            owner.lifecycle.currentState = Lifecycle.State.STARTED
            val first = observer.job
            // A second onStart while started must keep the same job.
            observer.onStart(owner)
            assertSame(first, observer.job)
            // Going down to CREATED is the stop: the job must be cancelled and the field cleared.
            owner.lifecycle.currentState = Lifecycle.State.CREATED
            assertTrue(first.isCancelled)
            assertNull(observer.job)
            owner.lifecycle.currentState = Lifecycle.State.STARTED
            assertNotSame(first, observer.job)
            // Only after advancing the scheduler does the queued job send its request; the path
            // carries empty session, sort and q values.
            scheduler.advanceUntilIdle()
            assertEquals("/api/search?session=&sort=&q=", web.takeRequest().path)
        }
    }
}
