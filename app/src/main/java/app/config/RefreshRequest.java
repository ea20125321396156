/*
 * Value holding a revision string and whether the refresh is forced, sent on a channel by
 * ConfigCollector. Equality compares both fields and allows a null revision; hashCode is the
 * revision's hash, or 0 for null, times 31 plus the flag's hash.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshRequest {
	public final String revision;
	public final boolean force;

	public RefreshRequest(String revision, boolean force) {
		this.revision = revision;
		this.force = force;
	}

	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		}

		if(!(other instanceof RefreshRequest)) {
			return false;
		}

		RefreshRequest request = (RefreshRequest) other;
		if(!Intrinsics.areEqual(revision, request.revision)) {
			return false;
		}
		return force == request.force;
	}

	@Override
	public final int hashCode() {
		return Boolean.hashCode(force) + (revision == null ? 0 : revision.hashCode()) * 31;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		return builder.append("Refresh(revision=").append(revision).append(", force=").append(force).append(')').toString();
	}
}
