/*
 * Runs a Room query for the local_state row and turns its first result row into a
 * LocalStateEntity, or returns null when the query yields no row. The caller supplies the database
 * holder, an already bound RoomSQLiteQuery and a variant number. call() runs the statement through
 * the holder's appDatabase, looks up every column by name, builds the entity from the first row
 * and closes the cursor. The variant decides who releases the statement: variant 0 keeps it alive
 * across calls and releases it in finalize, while any other variant releases it at the end of
 * call(). Only variant 0 leaves the statement usable after call() returns.
 */
package app.localstate;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

/**
 * All three fields are final and set once in the constructor, so every call() on an instance runs
 * the same bound statement against the same holder.
 */
public final class LocalStateCallable implements Callable<LocalStateEntity> {
    // 0: the statement is released when this callable is finalized; otherwise right after the query
    public final int variant;
    /**
     * Only its appDatabase member is used here, as the object that runs the statement and hands
     * back a cursor.
     */
    public final DatabaseHolder database;
    /**
     * Bound before construction and never rebound here, so repeated calls see the same arguments;
     * who releases it depends on variant.
     */
    public final RoomSQLiteQuery statement;

    /**
     * Stores the arguments as given; no argument is checked, so a null holder or statement
     * surfaces only later, in call() or finalize.
     */
    public LocalStateCallable(DatabaseHolder db, RoomSQLiteQuery query, int variant) {
        this.variant = variant;
        this.database = db;
        this.statement = query;
    }

    /**
     * Variant 0 releases the statement here because its call() never does. Every other variant
     * goes to Object's finalize, which does nothing, because those variants release the statement
     * inside call(). The variant 0 case returns without calling super.finalize.
     */
    @Override
    public void finalize() throws Throwable {
        switch (this.variant) {
            case 0:
                this.statement.release();
                return;
            default:
                super.finalize();
                return;
        }
    }

    @Override
    public LocalStateEntity call() {
        // Both branches read the same 28 columns in the same order and build the entity the same
        // way. They differ only in their finally blocks, which decide whether the statement is
        // released.
        switch (this.variant) {
            case 0:
                // The query runs before the try, so if it throws there is no cursor, and the
                // finally that closes it is never entered.
                Cursor _cursor = this.database.appDatabase.query(this.statement, null);
                try {
                    // Columns are found by name rather than by position, so the SELECT may list
                    // them in any order. If any one is missing, getColumnIndexOrThrow throws
                    // before a row is read, and the finally still closes the cursor.
                    int _cursorIndexOfSingletonId = CursorUtil.getColumnIndexOrThrow(_cursor, "singleton_id");
                    int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    int _cursorIndexOfWatchVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_video_count");
                    int _cursorIndexOfTrialUsedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "trial_used_count");
                    int _cursorIndexOfWatchShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_share_count");
                    int _cursorIndexOfPendingShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_id");
                    int _cursorIndexOfPendingShareScope = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_scope");
                    int _cursorIndexOfPendingShareVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_video");
                    int _cursorIndexOfPendingShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_link");
                    int _cursorIndexOfPendingShareStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_started");
                    int _cursorIndexOfPendingShareWall = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_wall");
                    int _cursorIndexOfPendingShareLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_share_left");
                    int _cursorIndexOfTrialStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "trial_started_at");
                    int _cursorIndexOfHomeShareAt = CursorUtil.getColumnIndexOrThrow(_cursor, "home_share_at");
                    int _cursorIndexOfRecommendShareAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend_share_at");
                    int _cursorIndexOfLibraryShareAt = CursorUtil.getColumnIndexOrThrow(_cursor, "library_share_at");
                    int _cursorIndexOfShortUnlockAt = CursorUtil.getColumnIndexOrThrow(_cursor, "short_unlock_at");
                    int _cursorIndexOfShortCycleStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "short_cycle_started_at");
                    int _cursorIndexOfShortUsedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "short_used_count");
                    int _cursorIndexOfShortShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "short_share_count");
                    int _cursorIndexOfMemberShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "member_share_count");
                    int _cursorIndexOfMemberOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "member_opened_at");
                    int _cursorIndexOfMemberExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "member_expires_at");
                    int _cursorIndexOfMemberServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "member_server_time");
                    int _cursorIndexOfMemberServerElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "member_server_elapsed");
                    int _cursorIndexOfMemberServerBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "member_server_boot");
                    int _cursorIndexOfMemberServerUncertainty = CursorUtil.getColumnIndexOrThrow(_cursor, "member_server_uncertainty");
                    int _cursorIndexOfShareRejected = CursorUtil.getColumnIndexOrThrow(_cursor, "share_rejected");
                    // Only the first row is read, and any further rows are ignored. An empty
                    // cursor makes moveToFirst false, so the result is null rather than an
                    // exception. The eight timestamp columns mapped to Long go through isNull, so
                    // SQL NULL becomes a null Long instead of a number. If getString yields null
                    // for any of the five text columns, the entity constructor rejects it.
                    // share_rejected is read as an int: 0 gives false and any other value, such as
                    // 1 or 2, gives true.
                    return _cursor.moveToFirst() ? new LocalStateEntity(_cursor.getInt(_cursorIndexOfSingletonId), _cursor.getString(_cursorIndexOfDeviceId), _cursor.getLong(_cursorIndexOfWatchVideoCount), _cursor.getInt(_cursorIndexOfTrialUsedCount), _cursor.getInt(_cursorIndexOfWatchShareCount), _cursor.getString(_cursorIndexOfPendingShareId), _cursor.getString(_cursorIndexOfPendingShareScope), _cursor.getString(_cursorIndexOfPendingShareVideo), _cursor.getString(_cursorIndexOfPendingShareLink), _cursor.getLong(_cursorIndexOfPendingShareStarted), _cursor.getLong(_cursorIndexOfPendingShareWall), _cursor.getLong(_cursorIndexOfPendingShareLeft), _cursor.isNull(_cursorIndexOfTrialStartedAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTrialStartedAt)), _cursor.isNull(_cursorIndexOfHomeShareAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfHomeShareAt)), _cursor.isNull(_cursorIndexOfRecommendShareAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfRecommendShareAt)), _cursor.isNull(_cursorIndexOfLibraryShareAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLibraryShareAt)), _cursor.isNull(_cursorIndexOfShortUnlockAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfShortUnlockAt)), _cursor.isNull(_cursorIndexOfShortCycleStartedAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfShortCycleStartedAt)), _cursor.getInt(_cursorIndexOfShortUsedCount), _cursor.getInt(_cursorIndexOfShortShareCount), _cursor.getInt(_cursorIndexOfMemberShareCount), _cursor.isNull(_cursorIndexOfMemberOpenedAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfMemberOpenedAt)), _cursor.isNull(_cursorIndexOfMemberExpiresAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfMemberExpiresAt)), _cursor.getLong(_cursorIndexOfMemberServerTime), _cursor.getLong(_cursorIndexOfMemberServerElapsed), _cursor.getInt(_cursorIndexOfMemberServerBoot), _cursor.getLong(_cursorIndexOfMemberServerUncertainty), _cursor.getInt(_cursorIndexOfShareRejected) != 0) : null;
                } finally {
                    // Runs on a normal return and on any exception from the reads. The statement
                    // is deliberately left unreleased so that later calls and finalize can still
                    // use it.
                    _cursor.close();
                }
            // Reached only for a non-zero variant. Case 0 always leaves through the return or a
            // throw inside its try, so control never falls through into this label.
            default:
                Cursor _cursor2 = this.database.appDatabase.query(this.statement, null);
                try {
                    int _cursorIndexOfSingletonId2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "singleton_id");
                    int _cursorIndexOfDeviceId2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "device_id");
                    int _cursorIndexOfWatchVideoCount2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "watch_video_count");
                    int _cursorIndexOfTrialUsedCount2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "trial_used_count");
                    int _cursorIndexOfWatchShareCount2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "watch_share_count");
                    int _cursorIndexOfPendingShareId2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_id");
                    int _cursorIndexOfPendingShareScope2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_scope");
                    int _cursorIndexOfPendingShareVideo2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_video");
                    int _cursorIndexOfPendingShareLink2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_link");
                    int _cursorIndexOfPendingShareStarted2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_started");
                    int _cursorIndexOfPendingShareWall2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_wall");
                    int _cursorIndexOfPendingShareLeft2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "pending_share_left");
                    int _cursorIndexOfTrialStartedAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "trial_started_at");
                    int _cursorIndexOfHomeShareAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "home_share_at");
                    int _cursorIndexOfRecommendShareAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "recommend_share_at");
                    int _cursorIndexOfLibraryShareAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "library_share_at");
                    int _cursorIndexOfShortUnlockAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "short_unlock_at");
                    int _cursorIndexOfShortCycleStartedAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "short_cycle_started_at");
                    int _cursorIndexOfShortUsedCount2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "short_used_count");
                    int _cursorIndexOfShortShareCount2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "short_share_count");
                    int _cursorIndexOfMemberShareCount2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_share_count");
                    int _cursorIndexOfMemberOpenedAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_opened_at");
                    int _cursorIndexOfMemberExpiresAt2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_expires_at");
                    int _cursorIndexOfMemberServerTime2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_server_time");
                    int _cursorIndexOfMemberServerElapsed2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_server_elapsed");
                    int _cursorIndexOfMemberServerBoot2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_server_boot");
                    int _cursorIndexOfMemberServerUncertainty2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "member_server_uncertainty");
                    int _cursorIndexOfShareRejected2 = CursorUtil.getColumnIndexOrThrow(_cursor2, "share_rejected");
                    // Same mapping as the variant 0 branch, including null for an empty cursor and
                    // the nonzero-means-true reading of share_rejected.
                    return _cursor2.moveToFirst() ? new LocalStateEntity(_cursor2.getInt(_cursorIndexOfSingletonId2), _cursor2.getString(_cursorIndexOfDeviceId2), _cursor2.getLong(_cursorIndexOfWatchVideoCount2), _cursor2.getInt(_cursorIndexOfTrialUsedCount2), _cursor2.getInt(_cursorIndexOfWatchShareCount2), _cursor2.getString(_cursorIndexOfPendingShareId2), _cursor2.getString(_cursorIndexOfPendingShareScope2), _cursor2.getString(_cursorIndexOfPendingShareVideo2), _cursor2.getString(_cursorIndexOfPendingShareLink2), _cursor2.getLong(_cursorIndexOfPendingShareStarted2), _cursor2.getLong(_cursorIndexOfPendingShareWall2), _cursor2.getLong(_cursorIndexOfPendingShareLeft2), _cursor2.isNull(_cursorIndexOfTrialStartedAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfTrialStartedAt2)), _cursor2.isNull(_cursorIndexOfHomeShareAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfHomeShareAt2)), _cursor2.isNull(_cursorIndexOfRecommendShareAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfRecommendShareAt2)), _cursor2.isNull(_cursorIndexOfLibraryShareAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfLibraryShareAt2)), _cursor2.isNull(_cursorIndexOfShortUnlockAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfShortUnlockAt2)), _cursor2.isNull(_cursorIndexOfShortCycleStartedAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfShortCycleStartedAt2)), _cursor2.getInt(_cursorIndexOfShortUsedCount2), _cursor2.getInt(_cursorIndexOfShortShareCount2), _cursor2.getInt(_cursorIndexOfMemberShareCount2), _cursor2.isNull(_cursorIndexOfMemberOpenedAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfMemberOpenedAt2)), _cursor2.isNull(_cursorIndexOfMemberExpiresAt2) ? null : Long.valueOf(_cursor2.getLong(_cursorIndexOfMemberExpiresAt2)), _cursor2.getLong(_cursorIndexOfMemberServerTime2), _cursor2.getLong(_cursorIndexOfMemberServerElapsed2), _cursor2.getInt(_cursorIndexOfMemberServerBoot2), _cursor2.getLong(_cursorIndexOfMemberServerUncertainty2), _cursor2.getInt(_cursorIndexOfShareRejected2) != 0) : null;
                } finally {
                    // The cursor is closed before the statement is released, so the statement is
                    // no longer being read when it goes back to Room.
                    _cursor2.close();
                    // Runs on both return and exception, so after an instance's first call() its
                    // statement has been released whether the read succeeded or not.
                    this.statement.release();
                }
        }
    }
}
