/*
 * Immutable page of recommended videos made of a raw item list, a cursor string that may be null,
 * and an int cycle. Equality is by value over all three fields.
 */
package app.api;

import java.util.List;

public final class RecommendPage {
    public final List videos;
    public final String cursor;
    public final int cycle;

    public RecommendPage(List videos, String cursor, int cycle) {
        this.videos = videos;
        this.cursor = cursor;
        this.cycle = cycle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecommendPage)) {
            return false;
        }
        RecommendPage page = (RecommendPage) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(videos, page.videos)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(cursor, page.cursor)) {
            return false;
        }
        return cycle == page.cycle;
    }

    @Override
    public final int hashCode() {
        int result = videos.hashCode() * 31;
        // A null cursor hashes as 0. For example, list hash 1, a null cursor and cycle 2 give (31
        // + 0) * 31 + 2 = 963.
        result = (result + (cursor == null ? 0 : cursor.hashCode())) * 31;
        return Integer.hashCode(cycle) + result;
    }

    @Override
    public final String toString() {
        return "RecommendPage(videos=" + videos + ", cursor=" + cursor + ", cycle=" + cycle + ")";
    }
}
