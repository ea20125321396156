/*
 * Checks the update prompt's download path against a StubServer. The view model loads the latest
 * release, an action starts the APK download while the progress states are recorded, and the
 * finished file opens the package installer through a content URI. A second run with a wrong
 * checksum must end in an error, remove the file and start nothing.
 */
package prompts

import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import app.config.ActionRunner
import app.config.DownloadState
import com.belrovex.app.BelroVexApp
import com.belrovex.stub.StubServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromptViewModelTest {
    private fun until(done: () -> Boolean) {
        // Polls up to 250 times about 20 ms apart, about 5 s in all, idling the main looper each
        // time so that posted results land.
        repeat(250) { shadowOf(getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        fail("timed out")
    }

    @Test
    fun updateDownloadsTheApkChecksItsSha256AndOpensTheInstaller() {
        val app = ApplicationProvider.getApplicationContext<BelroVexApp>()
        StubServer.start(0).use { server ->
            app.dependencies().apiClient.baseUrl = server.baseUrl()
            val vm = PromptViewModel(app.dependencies())
            val file = File(app.cacheDir, "update-2.apk")
            until { vm.release.value.versionCode == 2 }
            val states = CopyOnWriteArrayList<DownloadState?>()
            // Collecting on Unconfined records each state as soon as it is set, so progress values
            // can be seen before later ones replace them.
            vm.viewModelScope.launch(Dispatchers.Unconfined) { vm.download.collect { states += it } }
            val open = mutableStateOf(true)
            // Invoking the action closes the prompt at once, while the download carries on.
            ActionRunner(vm, 5, open).invoke()
            assertFalse(open.value)
            until { vm.download.value?.downloading == false }
            // At least one state along the way showed a partial percentage.
            assertTrue(states.any { it != null && it.downloading && it.percent in 1..99 })
            assertEquals(DownloadState(2, 100, false, file, null), vm.download.value)
            // The file holds the StubServer's whole 64 KiB APK.
            assertEquals(64 * 1024L, file.length())
            val install = shadowOf(app).nextStartedActivity
            // The installer gets the cached file through a content URI with the APK MIME type,
            // together with a read grant.
            assertEquals(listOf(Intent.ACTION_VIEW, "content://com.belrovex.app.files/cache/update-2.apk", "application/vnd.android.package-archive"),
                listOf(install.action, install.dataString, install.type))
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

            // A checksum that cannot match the downloaded bytes.
            vm.release.value = vm.release.value.copy(sha256 = "00")
            ActionRunner(vm, 5, open).invoke()
            until { vm.download.value?.downloading == false }
            assertEquals("Checksum mismatch", vm.download.value!!.errorMessage)
            assertNull(vm.download.value!!.readyFile)
            // The mismatched file is removed, and no installer is launched.
            assertFalse(file.exists())
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
