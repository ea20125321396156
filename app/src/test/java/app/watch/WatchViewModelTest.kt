/*
 * Builds WatchViewModel on the app's real dependencies, with a StubServer or an unreachable
 * address as the API, and checks the access flag, favourite flag and episode ids in uiState
 * together with the keys kept in SavedStateHandle. Each case sets the base URL and watch policy
 * before the view model is created. Deadline cases put a memberDeadline into saved state and let
 * the main looper run for a second to see whether access is revoked.
 */
package app.watch

import android.os.Looper.getMainLooper
import androidx.lifecycle.SavedStateHandle
import com.belrovex.app.BelroVexApp
import com.belrovex.app.data.model.VideoItem
import com.belrovex.app.data.model.WatchPolicy
import com.belrovex.stub.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WatchViewModelTest {
    private val app = RuntimeEnvironment.getApplication() as BelroVexApp
    private val deps = app.dependencies()
    private val server = StubServer.start(0)

    @After
    fun close() = server.close()

    private fun settle(done: () -> Boolean) {
        var rounds = 0
        // Runs at most 50 rounds of idling the main looper and sleeping 20 ms, and stops early
        // once done() is true.
        while (!done() && rounds++ < 50) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun open(policy: WatchPolicy, baseUrl: String = server.baseUrl()): WatchViewModel {
        deps.apiClient.baseUrl = baseUrl
        deps.config.watchPolicy.value = policy
        // The play URL always points at the stub server, even when the API base is unreachable, so
        // the favourite lookup by URL still matches.
        return WatchViewModel(deps, SavedStateHandle(), VideoItem("v1", "River Town", "", server.baseUrl() + "/media/v1.mp4"))
    }

    private fun WatchViewModel.shown() = uiState.value.run { listOf(accessAllowed, isFavorite, items.map { it.id }) }

    @Test
    fun accessFavouriteAndEpisodes() {
        // Favourites are keyed by play URL in the "favorites" preferences, so this marks v1 as a
        // favourite before the view model opens.
        app.getSharedPreferences("favorites", 0).edit().putStringSet("playurls", setOf(server.baseUrl() + "/media/v1.mp4")).commit()
        val allowed = open(WatchPolicy(freeWatchCount = 100))
        settle { allowed.uiState.value.run { items.isNotEmpty() && accessAllowed } }
        assertEquals(listOf(true, true, listOf("v1", "v2", "v5")), allowed.shown())
        assertEquals(true, allowed.savedState["accessAllowed"])
        // No free watch left and a feed that fails: no access, no episodes.
        val denied = open(WatchPolicy(freeWatchCount = 0), "http://127.0.0.1:1")
        // There is no condition to wait for here, so all 50 rounds run to let the failing fetch
        // settle.
        settle { false }
        assertEquals(listOf(false, true, emptyList<String>()), denied.shown())
        assertEquals(false, denied.savedState["accessAllowed"])
    }

    @Test
    fun passedDeadlineRevokesAccessOnlyWhileThePolicyIsOn() {
        deps.apiClient.baseUrl = server.baseUrl()
        // Syncing membership first gives the repository a server time, so now() is not null.
        runBlocking { deps.userRepository.syncMembership() }
        for (enabled in listOf(true, false)) {
            val vm = open(WatchPolicy(enabled = enabled))
            settle { vm.uiState.value.accessAllowed && "memberDeadline" in vm.savedState.keys() }
            // A deadline equal to now() has been reached. With the policy on, it is cleared,
            // access is revoked and "recorded" is false. With the policy off, it is cleared,
            // access stays and "recorded" is true.
            vm.savedState["memberDeadline"] = deps.userRepository.now()!!
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
            val recorded = !enabled
            assertEquals(listOf(null, !enabled, recorded), listOf(vm.savedState["memberDeadline"], vm.uiState.value.accessAllowed, vm.savedState["recorded"]))
        }
    }

    @Test
    fun deadlineWithoutTrustedTimeKeepsAccess() {
        // No membership reply has come (the server is down), so now() is null.
        val vm = open(WatchPolicy(freeWatchCount = 100), "http://127.0.0.1:1")
        settle { vm.uiState.value.accessAllowed && "memberDeadline" in vm.savedState.keys() }
        // With now() null, even a deadline of 0 is left in place and access stays.
        vm.savedState["memberDeadline"] = 0L
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf<Any?>(0L, true), listOf<Any?>(vm.savedState["memberDeadline"], vm.uiState.value.accessAllowed))
    }
}
