package app.localstate

import android.content.Context
import androidx.room.CoroutinesRoom
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import app.config.Anchor
import com.belrovex.app.data.db.AppDatabase
import com.belrovex.app.data.model.MembershipStatus
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/** The local-state database and its single row. */
class DatabaseHolder(context: Context) {
    /**
     * Building the Room database does not open the file. It is opened on the first query or write.
     */
    @JvmField val appDatabase: AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "local_state.db").build()

    /** The row, re-read and emitted again after every write to the table (null while it does not exist). */
    fun observe(): Flow<LocalStateEntity?> =
        CoroutinesRoom.createFlow(appDatabase, false, arrayOf(TABLE), LocalStateCallable(this, query(), 0))

    /** One read of the row on Room's query executor; null while it does not exist. */
    suspend fun read(): LocalStateEntity? =
        CoroutinesRoom.execute(appDatabase, false, LocalStateCallable(this, query(), 1))

    /** Creates the row with [deviceId] unless it exists already. */
    suspend fun create(deviceId: String) {
        // Key 0 makes this the single row. OR IGNORE leaves an existing row, including its device
        // id and counts, untouched.
        write(
            "INSERT OR IGNORE INTO $TABLE (singleton_id, device_id, watch_video_count, trial_used_count, " +
                "watch_share_count, pending_share_id, pending_share_scope, pending_share_video, pending_share_link, " +
                "pending_share_started, pending_share_wall, pending_share_left, short_used_count, short_share_count, " +
                "member_share_count, member_server_time, member_server_elapsed, member_server_boot, " +
                "member_server_uncertainty, share_rejected) VALUES (0, ?, 0, 0, 0, '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)",
            deviceId,
        )
    }

    /** Records the share attempt [id] in progress; its departure is not yet known. */
    suspend fun setPendingShare(id: String, scope: String, video: String, link: String, startedElapsed: Long, wallMillis: Long) {
        // There is no WHERE clause, so the update touches every row. That is the single row once
        // create has run, and nothing before then.
        write(
            "UPDATE $TABLE SET pending_share_id = ?, pending_share_scope = ?, pending_share_video = ?, " +
                "pending_share_link = ?, pending_share_started = ?, pending_share_wall = ?, pending_share_left = 0",
            id, scope, video, link, startedElapsed, wallMillis,
        )
    }

    /** Forgets the pending share attempt (empty strings and zero times). */
    suspend fun clearPendingShare() = setPendingShare("", "", "", "", 0, 0)

    /** Stamps the departure of attempt [id] at [elapsed] once; false when [id] is not pending or already left. */
    suspend fun markDeparture(id: String, elapsed: Long): Boolean =
        write("UPDATE $TABLE SET pending_share_left = ? WHERE pending_share_id = ? AND pending_share_left = 0", elapsed, id) > 0

    /** Stores the server's membership reply and the trusted-time anchor taken with it. */
    suspend fun storeMembership(status: MembershipStatus, anchor: Anchor) {
        // Server reply and time anchor go in one statement, so a reader never sees the reply
        // without its anchor.
        write(
            "UPDATE $TABLE SET member_share_count = ?, member_opened_at = ?, member_expires_at = ?, member_server_time = ?, " +
                "member_server_elapsed = ?, member_server_boot = ?, member_server_uncertainty = ?",
            status.shareCount, status.openedAt, status.expiresAt, anchor.serverMillis,
            anchor.elapsedMillis, anchor.bootCount, anchor.uncertaintyMillis,
        )
    }

    /**
     * SimpleSQLiteQuery binds a Boolean as 1 or 0, and the read maps any non-zero value back to
     * true.
     */
    suspend fun setShareRejected(rejected: Boolean) {
        write("UPDATE $TABLE SET share_rejected = ?", rejected)
    }

    /** Counts one free (trial) watch. */
    suspend fun countTrialWatch() {
        // The count is incremented inside SQL, so there is no read-modify-write that two writers
        // could interleave.
        write("UPDATE $TABLE SET trial_used_count = trial_used_count + 1")
    }

    /** Counts one accepted watch share. */
    suspend fun countWatchShare() {
        write("UPDATE $TABLE SET watch_share_count = watch_share_count + 1")
    }

    /**
     * A fresh pooled query is taken on every call, because each LocalStateCallable releases the
     * one it is given.
     */
    private fun query() = RoomSQLiteQuery.acquire("SELECT * FROM $TABLE LIMIT 1", 0)

    /** Runs one statement with bound [args] in a transaction off the main thread, so observers see it; returns the changed row count. */
    private suspend fun write(sql: String, vararg args: Any?): Int = withContext(Dispatchers.IO) {
        // runInTransaction rolls back and rethrows if the statement fails, so write ends with no
        // partial change.
        appDatabase.runInTransaction(Callable {
            val statement = appDatabase.compileStatement(sql)
            // The spread copies the vararg into an Object array for bind. An empty args binds
            // nothing, which suits the increment statements.
            SimpleSQLiteQuery.bind(statement, arrayOf(*args))
            // Returns the number of rows changed. markDeparture relies on 0 meaning no row
            // matched.
            statement.executeUpdateDelete()
        })
    }

    private companion object {
        const val TABLE = "local_state"
    }
}
