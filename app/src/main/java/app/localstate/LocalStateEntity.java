/*
 * Defines the Room entity stored in the local_state table, with one final field per column and
 * singleton_id as the primary key. Fields are set only by the constructor, which rejects null for
 * the text fields before it assigns anything. copy builds a changed row from an existing one: a
 * bit mask picks, field by field, between the old value and an argument, and some fields cannot be
 * changed through it at all. equals, hashCode and toString each cover all 28 fields, so two
 * instances with the same column values compare equal and print the same.
 */
package app.localstate;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.util.HashCombiner;
import kotlin.jvm.internal.Intrinsics;

/**
 * One row of local state as an immutable value. Every field is final, so changes go through
 * copy, which builds a new instance. The nullable timestamps use boxed Long so that "not
 * set" stays distinct from 0. The five String fields are required to be non-null.
 */
@Entity(tableName = "local_state")
public final class LocalStateEntity {
    /**
     * Like the other five timestamps from trialStartedAt to shortCycleStartedAt, copy has no
     * parameter or mask bit for it, so only the constructor can set a new value.
     */
    @ColumnInfo(name = "home_share_at")
    public final Long homeShareAt;
    @ColumnInfo(name = "library_share_at")
    public final Long libraryShareAt;
    /**
     * One of the two nullable member timestamps that copy can change, under mask bit 0x400000.
     * Null means not set.
     */
    @ColumnInfo(name = "member_expires_at")
    public final Long memberExpiresAt;
    @ColumnInfo(name = "member_opened_at")
    public final Long memberOpenedAt;
    /**
     * Read from the cursor with getInt; copy replaces it unless mask bit 0x2000000 is set.
     */
    @ColumnInfo(name = "member_server_boot")
    public final int memberServerBoot;
    @ColumnInfo(name = "member_server_elapsed")
    public final long memberServerElapsed;
    @ColumnInfo(name = "member_server_time")
    public final long memberServerTime;
    @ColumnInfo(name = "member_server_uncertainty")
    public final long memberServerUncertainty;
    @ColumnInfo(name = "member_share_count")
    public final int memberShareCount;
    /**
     * Must not be null; copy replaces it unless mask bit 2 is set.
     */
    @ColumnInfo(name = "device_id")
    public final String deviceId;
    /**
     * The four pending-share text fields use mask bits 0x20, 0x40, 0x80 and 0x100 in copy, and
     * each must be non-null after the mask is applied.
     */
    @ColumnInfo(name = "pending_share_id")
    public final String pendingShareId;
    /**
     * The three pending-share longs use mask bits 0x200 (started), 0x400 (wall) and 0x800 (left).
     */
    @ColumnInfo(name = "pending_share_left")
    public final long pendingShareLeft;
    @ColumnInfo(name = "pending_share_link")
    public final String pendingShareLink;
    @ColumnInfo(name = "pending_share_scope")
    public final String pendingShareScope;
    @ColumnInfo(name = "pending_share_started")
    public final long pendingShareStarted;
    @ColumnInfo(name = "pending_share_video")
    public final String pendingShareVideo;
    @ColumnInfo(name = "pending_share_wall")
    public final long pendingShareWall;
    @ColumnInfo(name = "recommend_share_at")
    public final Long recommendShareAt;
    /**
     * The callable turns any stored integer other than 0 into true. copy replaces the value unless
     * bit 0x8000000 is set.
     */
    @ColumnInfo(name = "share_rejected")
    public final boolean shareRejected;
    @ColumnInfo(name = "short_cycle_started_at")
    public final Long shortCycleStartedAt;
    @ColumnInfo(name = "short_share_count")
    public final int shortShareCount;
    @ColumnInfo(name = "short_unlock_at")
    public final Long shortUnlockAt;
    @ColumnInfo(name = "short_used_count")
    public final int shortUsedCount;
    /**
     * Primary key. copy always carries it over from its source, so a copy keeps the identity of
     * the row it came from and replaces that row when written back.
     */
    @PrimaryKey
    @ColumnInfo(name = "singleton_id")
    public final int singletonId;
    @ColumnInfo(name = "trial_started_at")
    public final Long trialStartedAt;
    @ColumnInfo(name = "trial_used_count")
    public final int trialUsedCount;
    @ColumnInfo(name = "watch_share_count")
    public final int watchShareCount;
    /**
     * The only count stored as a long. The other counts are ints and are read with getInt.
     */
    @ColumnInfo(name = "watch_video_count")
    public final long watchVideoCount;

    /**
     * The parameter order matches the column order LocalStateCallable reads and the field order in
     * toString and equals. All five null checks run before any field is assigned, so a rejected
     * call never yields a partly built object.
     */
    public LocalStateEntity(int singletonId, String deviceId, long watchVideoCount, int trialUsedCount, int watchShareCount, String pendingShareId, String pendingShareScope, String pendingShareVideo, String pendingShareLink, long pendingShareStarted, long pendingShareWall, long pendingShareLeft, Long trialStartedAt, Long homeShareAt, Long recommendShareAt, Long libraryShareAt, Long shortUnlockAt, Long shortCycleStartedAt, int shortUsedCount, int shortShareCount, int memberShareCount, Long memberOpenedAt, Long memberExpiresAt, long memberServerTime, long memberServerElapsed, int memberServerBoot, long memberServerUncertainty, boolean shareRejected) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(pendingShareId, "pendingShareId");
        Intrinsics.checkNotNullParameter(pendingShareScope, "pendingShareScope");
        Intrinsics.checkNotNullParameter(pendingShareVideo, "pendingShareVideo");
        Intrinsics.checkNotNullParameter(pendingShareLink, "pendingShareLink");
        this.singletonId = singletonId;
        this.deviceId = deviceId;
        this.watchVideoCount = watchVideoCount;
        this.trialUsedCount = trialUsedCount;
        this.watchShareCount = watchShareCount;
        this.pendingShareId = pendingShareId;
        this.pendingShareScope = pendingShareScope;
        this.pendingShareVideo = pendingShareVideo;
        this.pendingShareLink = pendingShareLink;
        this.pendingShareStarted = pendingShareStarted;
        this.pendingShareWall = pendingShareWall;
        this.pendingShareLeft = pendingShareLeft;
        this.trialStartedAt = trialStartedAt;
        this.homeShareAt = homeShareAt;
        this.recommendShareAt = recommendShareAt;
        this.libraryShareAt = libraryShareAt;
        this.shortUnlockAt = shortUnlockAt;
        this.shortCycleStartedAt = shortCycleStartedAt;
        this.shortUsedCount = shortUsedCount;
        this.shortShareCount = shortShareCount;
        this.memberShareCount = memberShareCount;
        this.memberOpenedAt = memberOpenedAt;
        this.memberExpiresAt = memberExpiresAt;
        this.memberServerTime = memberServerTime;
        this.memberServerElapsed = memberServerElapsed;
        this.memberServerBoot = memberServerBoot;
        this.memberServerUncertainty = memberServerUncertainty;
        this.shareRejected = shareRejected;
    }

    // A set bit in mask keeps the entity's current value for that field; singletonId and the
    // trial/share/short fields are always kept.
    public static LocalStateEntity copy(LocalStateEntity localStateEntity, String deviceId, long watchVideoCount, int trialUsedCount, int watchShareCount, String pendingShareId, String pendingShareScope, String pendingShareVideo, String pendingShareLink, long pendingShareStarted, long pendingShareWall, long pendingShareLeft, int memberShareCount, Long memberOpenedAt, Long memberExpiresAt, long memberServerTime, long memberServerElapsed, int memberServerBoot, long memberServerUncertainty, boolean shareRejected, int mask) {
        // Bits follow parameter positions. Bit 1 (value 2) covers deviceId, and the bits up to bit
        // 11 (0x800) cover pendingShareLeft. Bits 20 to 27 (0x100000 to 0x8000000) cover the
        // member fields and shareRejected. Bit 0 and bits 12 to 19 are never tested. For example,
        // mask 0x22 keeps the current deviceId and pendingShareId and takes every other maskable
        // field from the arguments, while mask 0 takes them all from the arguments.
        int newSingletonId = localStateEntity.singletonId;
        // When a bit is set, the matching argument is ignored entirely, so its value, even null
        // for a String, has no effect.
        String newDeviceId = (mask & 2) != 0 ? localStateEntity.deviceId : deviceId;
        long newWatchVideoCount = (mask & 4) != 0 ? localStateEntity.watchVideoCount : watchVideoCount;
        int newTrialUsedCount = (mask & 8) != 0 ? localStateEntity.trialUsedCount : trialUsedCount;
        int newWatchShareCount = (mask & 0x10) != 0 ? localStateEntity.watchShareCount : watchShareCount;
        String newPendingShareId = (mask & 0x20) != 0 ? localStateEntity.pendingShareId : pendingShareId;
        String newPendingShareScope = (mask & 0x40) != 0 ? localStateEntity.pendingShareScope : pendingShareScope;
        String newPendingShareVideo = (mask & 0x80) != 0 ? localStateEntity.pendingShareVideo : pendingShareVideo;
        String newPendingShareLink = (mask & 0x100) != 0 ? localStateEntity.pendingShareLink : pendingShareLink;
        long newPendingShareStarted = (mask & 0x200) != 0 ? localStateEntity.pendingShareStarted : pendingShareStarted;
        long newPendingShareWall = (mask & 0x400) != 0 ? localStateEntity.pendingShareWall : pendingShareWall;
        long newPendingShareLeft = (mask & 0x800) != 0 ? localStateEntity.pendingShareLeft : pendingShareLeft;
        // These eight fields have no parameter and no mask bit. A copy therefore always repeats
        // the source's timestamps and short counts, and changing them needs the constructor.
        Long newTrialStartedAt = localStateEntity.trialStartedAt;
        Long newHomeShareAt = localStateEntity.homeShareAt;
        Long newRecommendShareAt = localStateEntity.recommendShareAt;
        Long newLibraryShareAt = localStateEntity.libraryShareAt;
        Long newShortUnlockAt = localStateEntity.shortUnlockAt;
        Long newShortCycleStartedAt = localStateEntity.shortCycleStartedAt;
        int newShortUsedCount = localStateEntity.shortUsedCount;
        int newShortShareCount = localStateEntity.shortShareCount;
        int newMemberShareCount = (mask & 0x100000) != 0 ? localStateEntity.memberShareCount : memberShareCount;
        Long newMemberOpenedAt = (mask & 0x200000) != 0 ? localStateEntity.memberOpenedAt : memberOpenedAt;
        Long newMemberExpiresAt = (mask & 0x400000) != 0 ? localStateEntity.memberExpiresAt : memberExpiresAt;
        long newMemberServerTime = (mask & 0x800000) != 0 ? localStateEntity.memberServerTime : memberServerTime;
        long newMemberServerElapsed = (mask & 0x1000000) != 0 ? localStateEntity.memberServerElapsed : memberServerElapsed;
        int newMemberServerBoot = (mask & 0x2000000) != 0 ? localStateEntity.memberServerBoot : memberServerBoot;
        long newMemberServerUncertainty = (mask & 0x4000000) != 0 ? localStateEntity.memberServerUncertainty : memberServerUncertainty;
        boolean newShareRejected = (mask & 0x8000000) != 0 ? localStateEntity.shareRejected : shareRejected;
        // The checks run on the chosen values, so a null String argument fails only when its bit
        // is clear and the argument is actually used. The constructor repeats the same checks.
        Intrinsics.checkNotNullParameter(newDeviceId, "deviceId");
        Intrinsics.checkNotNullParameter(newPendingShareId, "pendingShareId");
        Intrinsics.checkNotNullParameter(newPendingShareScope, "pendingShareScope");
        Intrinsics.checkNotNullParameter(newPendingShareVideo, "pendingShareVideo");
        Intrinsics.checkNotNullParameter(newPendingShareLink, "pendingShareLink");
        return new LocalStateEntity(newSingletonId, newDeviceId, newWatchVideoCount, newTrialUsedCount, newWatchShareCount, newPendingShareId, newPendingShareScope, newPendingShareVideo, newPendingShareLink, newPendingShareStarted, newPendingShareWall, newPendingShareLeft, newTrialStartedAt, newHomeShareAt, newRecommendShareAt, newLibraryShareAt, newShortUnlockAt, newShortCycleStartedAt, newShortUsedCount, newShortShareCount, newMemberShareCount, newMemberOpenedAt, newMemberExpiresAt, newMemberServerTime, newMemberServerElapsed, newMemberServerBoot, newMemberServerUncertainty, newShareRejected);
    }

    /**
     * Lists every field in constructor order; an unset timestamp prints as null, which keeps it
     * distinct from 0.
     */
    @Override
    public final String toString() {
        return "LocalStateEntity(singletonId=" + this.singletonId + ", deviceId=" + this.deviceId + ", watchVideoCount=" + this.watchVideoCount + ", trialUsedCount=" + this.trialUsedCount + ", watchShareCount=" + this.watchShareCount + ", pendingShareId=" + this.pendingShareId + ", pendingShareScope=" + this.pendingShareScope + ", pendingShareVideo=" + this.pendingShareVideo + ", pendingShareLink=" + this.pendingShareLink + ", pendingShareStarted=" + this.pendingShareStarted + ", pendingShareWall=" + this.pendingShareWall + ", pendingShareLeft=" + this.pendingShareLeft + ", trialStartedAt=" + this.trialStartedAt + ", homeShareAt=" + this.homeShareAt + ", recommendShareAt=" + this.recommendShareAt + ", libraryShareAt=" + this.libraryShareAt + ", shortUnlockAt=" + this.shortUnlockAt + ", shortCycleStartedAt=" + this.shortCycleStartedAt + ", shortUsedCount=" + this.shortUsedCount + ", shortShareCount=" + this.shortShareCount + ", memberShareCount=" + this.memberShareCount + ", memberOpenedAt=" + this.memberOpenedAt + ", memberExpiresAt=" + this.memberExpiresAt + ", memberServerTime=" + this.memberServerTime + ", memberServerElapsed=" + this.memberServerElapsed + ", memberServerBoot=" + this.memberServerBoot + ", memberServerUncertainty=" + this.memberServerUncertainty + ", shareRejected=" + this.shareRejected + ")";
    }

    /**
     * Compares every field. Intrinsics.areEqual handles null, so two unset timestamps count as
     * equal, while unset and 0 do not. Primitive fields compare with ==.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate
        // check.
        if (!(obj instanceof LocalStateEntity)) {
            return false;
        }
        LocalStateEntity localStateEntity = (LocalStateEntity) obj;
        return this.singletonId == localStateEntity.singletonId && Intrinsics.areEqual(this.deviceId, localStateEntity.deviceId) && this.watchVideoCount == localStateEntity.watchVideoCount && this.trialUsedCount == localStateEntity.trialUsedCount && this.watchShareCount == localStateEntity.watchShareCount && Intrinsics.areEqual(this.pendingShareId, localStateEntity.pendingShareId) && Intrinsics.areEqual(this.pendingShareScope, localStateEntity.pendingShareScope) && Intrinsics.areEqual(this.pendingShareVideo, localStateEntity.pendingShareVideo) && Intrinsics.areEqual(this.pendingShareLink, localStateEntity.pendingShareLink) && this.pendingShareStarted == localStateEntity.pendingShareStarted && this.pendingShareWall == localStateEntity.pendingShareWall && this.pendingShareLeft == localStateEntity.pendingShareLeft && Intrinsics.areEqual(this.trialStartedAt, localStateEntity.trialStartedAt) && Intrinsics.areEqual(this.homeShareAt, localStateEntity.homeShareAt) && Intrinsics.areEqual(this.recommendShareAt, localStateEntity.recommendShareAt) && Intrinsics.areEqual(this.libraryShareAt, localStateEntity.libraryShareAt) && Intrinsics.areEqual(this.shortUnlockAt, localStateEntity.shortUnlockAt) && Intrinsics.areEqual(this.shortCycleStartedAt, localStateEntity.shortCycleStartedAt) && this.shortUsedCount == localStateEntity.shortUsedCount && this.shortShareCount == localStateEntity.shortShareCount && this.memberShareCount == localStateEntity.memberShareCount && Intrinsics.areEqual(this.memberOpenedAt, localStateEntity.memberOpenedAt) && Intrinsics.areEqual(this.memberExpiresAt, localStateEntity.memberExpiresAt) && this.memberServerTime == localStateEntity.memberServerTime && this.memberServerElapsed == localStateEntity.memberServerElapsed && this.memberServerBoot == localStateEntity.memberServerBoot && this.memberServerUncertainty == localStateEntity.memberServerUncertainty && this.shareRejected == localStateEntity.shareRejected;
    }

    /**
     * Folds the fields in constructor order with multiplier 31, reading the same 28 fields that
     * equals compares. A null timestamp and a stored 0 both add 0, because Long.hashCode of 0 is
     * 0. The two rows still differ in equals, which the hashCode contract allows.
     */
    @Override
    public final int hashCode() {
        // The seed is singletonId's hash times 31, after which deviceId and then watchVideoCount
        // are folded in.
        int result = HashCombiner.combineLong(HashCombiner.combineString(Integer.hashCode(this.singletonId) * 31, 31, this.deviceId), 31, this.watchVideoCount);
        // HashCombiner calls pass the running value and 31 along with the next field. combine for
        // ints takes the field first, while combineString and combineLong take it last, so keep
        // that argument order when adding a field.
        result = HashCombiner.combine(this.trialUsedCount, result, 31);
        // Folds watchShareCount, the four pending-share Strings and the three pending-share longs,
        // innermost call first, which is constructor order.
        result = HashCombiner.combineLong(HashCombiner.combineLong(HashCombiner.combineLong(HashCombiner.combineString(HashCombiner.combineString(HashCombiner.combineString(HashCombiner.combineString(HashCombiner.combine(this.watchShareCount, result, 31), 31, this.pendingShareId), 31, this.pendingShareScope), 31, this.pendingShareVideo), 31, this.pendingShareLink), 31, this.pendingShareStarted), 31, this.pendingShareWall), 31, this.pendingShareLeft);
        // An unset timestamp adds 0 and a set one adds its Long hash before the multiply. For
        // example, a running value of 10 with trialStartedAt null gives (10 + 0) * 31 = 310.
        result = (result + (this.trialStartedAt == null ? 0 : this.trialStartedAt.hashCode())) * 31;
        result = (result + (this.homeShareAt == null ? 0 : this.homeShareAt.hashCode())) * 31;
        result = (result + (this.recommendShareAt == null ? 0 : this.recommendShareAt.hashCode())) * 31;
        result = (result + (this.libraryShareAt == null ? 0 : this.libraryShareAt.hashCode())) * 31;
        result = (result + (this.shortUnlockAt == null ? 0 : this.shortUnlockAt.hashCode())) * 31;
        result = (result + (this.shortCycleStartedAt == null ? 0 : this.shortCycleStartedAt.hashCode())) * 31;
        // The three short and member counts are folded one after another with the int helper, in
        // constructor order.
        result = HashCombiner.combine(this.shortUsedCount, result, 31);
        result = HashCombiner.combine(this.shortShareCount, result, 31);
        result = HashCombiner.combine(this.memberShareCount, result, 31);
        result = (result + (this.memberOpenedAt == null ? 0 : this.memberOpenedAt.hashCode())) * 31;
        // memberExpiresAt uses the same null-as-0 step inline, and then the server time and
        // elapsed longs are folded in.
        result = HashCombiner.combineLong(HashCombiner.combineLong((result + (this.memberExpiresAt != null ? this.memberExpiresAt.hashCode() : 0)) * 31, 31, this.memberServerTime), 31, this.memberServerElapsed);
        result = HashCombiner.combineLong(HashCombiner.combine(this.memberServerBoot, result, 31), 31, this.memberServerUncertainty);
        // shareRejected is added last with no further multiply. Boolean.hashCode gives 1231 for
        // true and 1237 for false.
        return Boolean.hashCode(this.shareRejected) + result;
    }
}
