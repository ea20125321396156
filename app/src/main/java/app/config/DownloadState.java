/*
 * Immutable value holding a version code, a percent, a downloading flag, an optional file and an
 * optional error message. Equality, hashing and the text form all cover the same five fields, so
 * two states built from equal values compare equal and hash alike.
 */
package app.config;

import java.io.File;

/** Download progress state. */
public final class DownloadState {
    public final int versionCode;
    public final int percent;
    public final boolean downloading;
    public final File readyFile;
    public final String errorMessage;

    public DownloadState(int versionCode, int percent, boolean downloading, File readyFile, String errorMessage) {
        this.versionCode = versionCode;
        this.percent = percent;
        this.downloading = downloading;
        this.readyFile = readyFile;
        this.errorMessage = errorMessage;
    }

    /**
     * Each set bit in mask swaps the matching argument for its default: 1 makes versionCode 0, 2
     * makes percent 0, 4 makes downloading false, 8 makes readyFile null and 16 makes errorMessage
     * null. For example, mask 24 keeps the first three arguments and clears both the file and the
     * error.
     */
    public DownloadState(int versionCode, int percent, boolean downloading, File readyFile, String errorMessage, int mask) {
        this((mask & 1) != 0 ? 0 : versionCode, (mask & 2) != 0 ? 0 : percent, (mask & 4) != 0 ? false : downloading, (mask & 8) != 0 ? null : readyFile, (mask & 16) != 0 ? null : errorMessage);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadState)) {
            return false;
        }
        DownloadState downloadState = (DownloadState) obj;
        if (this.versionCode != downloadState.versionCode) {
            return false;
        }
        if (this.percent != downloadState.percent) {
            return false;
        }
        if (this.downloading != downloadState.downloading) {
            return false;
        }
        // This comparison accepts nulls, so two states that both lack a file are equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.readyFile, downloadState.readyFile)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.errorMessage, downloadState.errorMessage);
    }

    public int hashCode() {
        // Fields are folded in declaration order with the multiplier 31, and a null file or
        // message adds 0.
        int hash = ((((Integer.hashCode(this.versionCode) * 31) + Integer.hashCode(this.percent)) * 31) + Boolean.hashCode(this.downloading)) * 31;
        hash = (hash + (this.readyFile == null ? 0 : this.readyFile.hashCode())) * 31;
        return hash + (this.errorMessage != null ? this.errorMessage.hashCode() : 0);
    }

    public String toString() {
        return "State(versionCode=" + this.versionCode + ", percent=" + this.percent + ", downloading=" + this.downloading + ", ready=" + this.readyFile + ", error=" + this.errorMessage + ")";
    }
}
