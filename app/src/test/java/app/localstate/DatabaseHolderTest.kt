/*
 * Exercises DatabaseHolder on a Robolectric context. It covers reading before any row exists,
 * observe() emissions, row creation, reading a column written directly in SQL, and the rule that
 * markDeparture records a departure once and only for the pending attempt.
 */
package app.localstate

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseHolderTest {
    @Test
    fun rowRoundTripAndDepartureMark() = runBlocking {
        val db = DatabaseHolder(ApplicationProvider.getApplicationContext())
        assertNull(db.read())
        // An unlimited channel means the collector never suspends on send, so no emission is held
        // back.
        val seen = Channel<LocalStateEntity?>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { db.observe().collect { seen.send(it) } }
        // Before create, the first emission is null.
        assertNull(seen.receive())
        db.create("dev")
        // Emissions before the created row are skipped; the timeout bounds the wait.
        withTimeout(5000) { while (seen.receive()?.deviceId != "dev") Unit }
        // The raw SQL writes 2 into share_rejected, and read() must map that to true.
        withContext(Dispatchers.IO) { db.appDatabase.openHelper.writableDatabase.execSQL("UPDATE local_state SET share_rejected = 2") }
        val row = db.read()!!
        assertNull(row.trialStartedAt)
        assertNull(row.memberExpiresAt)
        assertTrue(row.shareRejected)
        db.setPendingShare("a1", "player", "v", "l", 1, 2)
        // An id other than the pending one gives false. The first mark for a1 gives true, the
        // second gives false, and the stored time stays 5.
        assertFalse(db.markDeparture("a2", 5))
        assertTrue(db.markDeparture("a1", 5))
        assertFalse(db.markDeparture("a1", 9))
        assertEquals(5L, db.read()!!.pendingShareLeft)
        job.cancel()
    }
}
