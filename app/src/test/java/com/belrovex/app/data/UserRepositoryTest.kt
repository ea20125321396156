/*
 * Checks how the user repository syncs a device membership with a StubServer and decides whether a
 * video may be watched. Trusted time is anchored to the server's clock plus the elapsed-realtime
 * counter, and it only counts while the boot count, set here through Settings.Global, matches the
 * one stored with the anchor.
 */
package com.belrovex.app.data

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.config.Anchor
import com.belrovex.app.BelroVexApp
import com.belrovex.app.data.model.MembershipStatus
import com.belrovex.app.data.model.WatchPolicy
import com.belrovex.stub.StubServer
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    private val app: BelroVexApp = ApplicationProvider.getApplicationContext()
    private val deps = app.dependencies()
    private val repo = deps.userRepository

    /**
     * Sets the boot count the repository compares with its anchor; a new value acts as a reboot.
     */
    private fun boot(n: Int) = Settings.Global.putInt(app.contentResolver, "boot_count", n)

    @Test
    fun membershipRegistrationAnchorsTrustedTime() = runBlocking {
        val opened = 1_704_067_200L // 2024-01-01T00:00:00Z, sent as the legacy membership
        deps.database.create("dev")
        deps.database.storeMembership(MembershipStatus(0, 3, opened, null), Anchor(0, 0, 0, 0))
        boot(7)
        StubServer.start(0).use { server ->
            server.setClock(Clock.fixed(Instant.ofEpochSecond(opened + 3600), ZoneOffset.UTC))
            deps.apiClient.baseUrl = server.baseUrl()
            repo.syncMembership()
        }
        val row = deps.database.read()!!
        // The expiry lands one day (86 400 s) after the legacy opening, the server time is kept in
        // milliseconds, and the boot count is the one set before the sync.
        assertEquals(listOf<Any?>(3, opened, opened + 86_400, (opened + 3600) * 1000, 7),
            listOf(row.memberShareCount, row.memberOpenedAt, row.memberExpiresAt, row.memberServerTime, row.memberServerBoot))
        val start = repo.now()!!
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        // Trusted time moves with elapsed realtime: 5 s later it reads 5000 ms more.
        assertEquals(start + 5000, repo.now())
        boot(8)
        // After the reboot the anchor no longer applies, so there is no trusted time.
        assertNull(repo.now())
    }

    @Test
    fun accessRules() = runBlocking {
        val db = deps.database
        val policy = WatchPolicy(freeWatchCount = 1, requiredShareCount = 2)
        assertTrue(repo.checkAccess(policy)) // a free watch remains
        repo.deviceId()
        db.countTrialWatch()
        // The single free watch is used up and no shares exist yet, so access is refused.
        assertFalse(repo.checkAccess(policy))
        // A disabled policy lets the video play regardless of watches and shares.
        assertTrue(repo.checkAccess(policy.copy(enabled = false)))
        db.countWatchShare()
        db.countWatchShare()
        // Two shares meet the required count of two.
        assertTrue(repo.checkAccess(policy))
        val member = policy.copy(requiredShareCount = 3)
        // With three shares required, two are too few and there is no membership yet.
        assertFalse(repo.checkAccess(member))
        boot(1)
        // A full membership expiring at 100 s, anchored so trusted time reads 99 000 ms now, on
        // boot 1.
        db.storeMembership(MembershipStatus(0, 3, 0, 100), Anchor(99_000, android.os.SystemClock.elapsedRealtime(), 1, 0))
        assertTrue(repo.checkAccess(member)) // trusted time 99 s < expiry 100 s
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Two seconds on, trusted time reads 101 s, past the expiry.
        assertFalse(repo.checkAccess(member))
        boot(2)
        assertTrue(repo.checkAccess(member)) // no trusted time: the membership is kept
    }
}
