package com.belrovex.app.data

import android.content.Context
import android.os.SystemClock
import app.config.Anchor
import app.config.AppDependencies
import app.localstate.LocalStateEntity
import app.sysavia.ShareDepartureTask
import com.belrovex.app.data.model.MembershipStatus
import com.belrovex.app.data.model.WatchPolicy
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/** The device's own state: access, membership, trusted time and favourites. */
class UserRepository(private val container: AppDependencies) {
    /** The local-state row, emitted again after every change (null before the row exists). */
    val localState: Flow<LocalStateEntity?> get() = container.database.observe()

    /** Last anchor seen in the row; `now()` is not suspend, so it reads this. */
    @Volatile private var anchor: Anchor? = null

    /** Allowed while the policy is off, free watches remain, enough watch shares were made, or a membership runs. */
    suspend fun checkAccess(policy: WatchPolicy): Boolean {
        if (!policy.enabled) return true
        val row = read()
        val expiresAt = row?.memberExpiresAt
        // For example, with freeWatchCount 3, a trialUsedCount of 2 allows access and 3 does not.
        // The expiry is in seconds and is compared in milliseconds.
        return (row?.trialUsedCount ?: 0) < policy.freeWatchCount ||
            (row?.watchShareCount ?: 0) >= policy.requiredShareCount ||
            // With no trusted time the membership is taken as running, as DeadlineWatcher keeps access.
            (expiresAt != null && (now() ?: Long.MIN_VALUE) < expiresAt * 1000)
    }

    /** Trusted server time: the anchor's server time plus elapsed realtime since it; null without one or after a reboot. */
    fun now(): Long? {
        val a = anchor ?: return null
        // Elapsed realtime restarts on reboot, so an anchor from another boot cannot be used.
        if (a.bootCount != bootCount()) return null
        // For example, server time 1000000, elapsed 5000 at the anchor and elapsed 8000 now give
        // 1003000.
        return a.serverMillis + SystemClock.elapsedRealtime() - a.elapsedMillis
    }

    suspend fun isFavorite(playurl: String): Boolean = withContext(Dispatchers.IO) {
        // The default is an empty set, so a missing key reads as not a favourite.
        favorites().getStringSet("playurls", emptySet())!!.contains(playurl)
    }

    /** Adds [playurl] to the favourites or takes it out; returns whether it is a favourite now. */
    suspend fun toggleFavorite(playurl: String): Boolean = withContext(Dispatchers.IO) {
        // The set is copied because the one getStringSet returns must not be modified.
        val playurls = favorites().getStringSet("playurls", emptySet())!!.toMutableSet()
        val added = playurl !in playurls
        if (added) playurls += playurl else playurls -= playurl
        // commit writes synchronously, so the returned flag matches what is stored by the time
        // this returns.
        favorites().edit().putStringSet("playurls", playurls).commit()
        added
    }

    private fun favorites() = container.context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    /** The device id; creates the row with a new random id on first use. */
    suspend fun deviceId(): String = row().deviceId

    /** Registers the device with its local counts and stores the membership reply with a new anchor. */
    suspend fun syncMembership() {
        val row = row()
        // Taken before the request, so the whole round trip counts as the anchor's uncertainty.
        val sent = SystemClock.elapsedRealtime()
        storeMembership(container.apiClient.fetchDeviceMembership(row.deviceId, row.memberShareCount, row.memberOpenedAt), sent)
    }

    /** Stores a membership reply with a new anchor: server time at its arrival, the round trip since [sent] as uncertainty. */
    suspend fun storeMembership(status: MembershipStatus, sent: Long) {
        val received = SystemClock.elapsedRealtime()
        // For example, sent 2000 and received 2300 give an uncertainty of 300 ms.
        val newAnchor = Anchor(status.serverTimeMillis, received, bootCount(), received - sent)
        container.database.storeMembership(status, newAnchor)
        // The cache is set only after the store, so now() never uses an anchor that the row does
        // not hold.
        anchor = newAnchor
    }

    /**
     * Creates the row when it is missing, then reads it again so the result is the stored row.
     */
    private suspend fun row(): LocalStateEntity =
        read() ?: container.database.create(UUID.randomUUID().toString()).let { read()!! }

    /**
     * Reads the row; its anchor fills the cache only while the process has none, as storeMembership
     * keeps the cache current and a read that overlaps a store would bring back the older anchor.
     */
    private suspend fun read(): LocalStateEntity? = container.database.read()?.also {
        // A zero server time means no membership reply has been stored yet.
        if (anchor == null && it.memberServerTime != 0L)
            anchor = Anchor(it.memberServerTime, it.memberServerElapsed, it.memberServerBoot, it.memberServerUncertainty)
    }

    private fun bootCount(): Int = ShareDepartureTask(container.context, 2).invoke() as Int
}
