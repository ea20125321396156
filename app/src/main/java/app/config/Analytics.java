/*
 * Keeps the 200 most recent analytics events in memory, each with a seconds-level "ts" pair placed
 * before the caller's pairs, and writes them to the debug log when that is enabled.
 */
package app.config;

import kotlin.jvm.internal.SpreadBuilder;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class Analytics {
    public static final kotlin.collections.ArrayDeque buffer;
    public static final Analytics instance;

    static {
        instance = new Analytics();
        buffer = new kotlin.collections.ArrayDeque(200);
    }

    /**
     * Synchronized so that the add and the trim of the shared buffer cannot interleave across
     * threads.
     */
    public final synchronized void record(String name, Pair... pairs) {
        Map map;
        SpreadBuilder spread = new SpreadBuilder(2);
        // "ts" holds whole seconds, while the stored event timestamp is a separate millisecond
        // read, so the two can differ slightly.
        Long seconds = System.currentTimeMillis() / 1000;
        spread.add(new Pair("ts", seconds));
        spread.addSpread(pairs);
        Pair[] sized = new Pair[spread.size()];
        Pair[] allPairs = (Pair[]) spread.toArray(sized);
        Intrinsics.checkNotNullParameter(allPairs, "pairs");
        if (allPairs.length > 0) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(allPairs.length));
            map = linkedHashMap;
            // Pairs are put in order, so a caller pair named "ts" replaces the generated one.
            kotlin.collections.MapsKt.putAll(linkedHashMap, allPairs);
        } else {
            map = kotlin.collections.MapsKt.emptyMap();
        }
        kotlin.collections.ArrayDeque events = buffer;
        events.addLast(new AnalyticsEvent(name, map, System.currentTimeMillis()));
        // After one add the size is at most 201, so removing one oldest event keeps the buffer at
        // 200.
        if (events.size() > 200) {
            events.removeFirst();
        }
        // The map is formatted only when debug logging is enabled for the tag.
        if (Log.isLoggable("Analytics", Log.DEBUG)) {
            Log.d("Analytics", name + " " + map);
        }
    }
}
