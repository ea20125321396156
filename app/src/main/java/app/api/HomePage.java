/*
 * Immutable value that pairs a list of video items with a list of string order keys. Its equals,
 * hashCode and toString are all based on both fields.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import com.belrovex.app.data.model.VideoItem;

public final class HomePage {
    public final List<VideoItem> videos;
    public final List<String> order;

    public HomePage(List<VideoItem> videos, List<String> order) {
        this.videos = videos;
        this.order = order;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomePage)) {
            return false;
        }
        HomePage page = (HomePage) other;
        // Compares through Intrinsics.areEqual, the same check RecommendPage uses for fields that may be
        // null.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(videos, page.videos)) {
            return false;
        }
        if (!order.equals(page.order)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as videos * 31 + order, which matches equals comparing the same
        // two fields; for example, hashes 2 and 5 give 62 + 5 = 67.
        int result = videos.hashCode() * 31;
        return order.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "HomePage(videos=" + videos + ", order=" + order + ")";
    }
}
