/*
 * Builds diagnostic events as JSON on the calling thread and queues all file work on one writer
 * thread. logEvent is the common path: logError, logNetworkState and logAttemptSummary assemble
 * fields, and the event is built with buildEventJson, tagged with the attempt id current at call
 * time and handed to writer. beginAttempt and finishAttempt set or clear currentAttemptId and
 * queue their own tasks. Events are dropped while eventDir is null. Stored files go through
 * AtomicFile as a JSON object with a sequence counter and an events array. appendEventCapped
 * bounds that array, and writeJsonFile prunes older files after each write.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AtomicFile;

import com.belrovex.app.data.model.WatchPolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.localstate.LocalStateEntity;

/** Process-wide structured diagnostic event log. */
public abstract class EventLogger {
    /**
     * Largest number of events appendEventCapped leaves in one file.
     */
    private static final int MAX_EVENTS = 300;
    /**
     * Limit on the UTF-8 size of a whole serialized file, also enforced by appendEventCapped.
     */
    private static final int MAX_FILE_BYTES = 180_000;
    /**
     * Longest text a single detail value or the joined stack may have. Longer strings are cut to
     * this length.
     */
    private static final int MAX_FIELD_CHARS = 2_000;
    /**
     * Number of stack frames kept for each logged error.
     */
    private static final int MAX_STACK_FRAMES = 12;
    /**
     * Number of listed log files writeJsonFile keeps. Files after these in listPendingFiles order
     * are deleted.
     */
    private static final int MAX_RETAINED_FILES = 30;
    /**
     * At most this many throwables of a cause chain are named in an error event.
     */
    private static final int MAX_CAUSE_DEPTH = 8;

    public static JSONObject processStartEvent;
    /**
     * A null value disables logging. listPendingFiles copies the field into a local first, so the
     * null check and the listing use the same directory.
     */
    public static volatile File eventDir;
    public static boolean enabled;
    /**
     * Single worker thread, so queued tasks run one at a time in the order they were submitted.
     */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    public static final kotlinx.coroutines.ExecutorCoroutineDispatcher writerScope = kotlinx.coroutines.ExecutorsKt.from(writer);
    /**
     * A conflated channel keeps only the latest signal, so repeated sends before a receive
     * collapse into one.
     */
    public static final kotlinx.coroutines.channels.Channel<kotlin.Unit> eventChannel = kotlinx.coroutines.channels.ChannelKt.Channel(kotlinx.coroutines.channels.Channel.CONFLATED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public static final kotlin.collections.ArrayDeque pendingEvents = new kotlin.collections.ArrayDeque();
    public static final LinkedHashMap uploadedSequences = new LinkedHashMap<>();
    /**
     * The empty string means no attempt is open. The field is volatile because caller threads read
     * it while beginAttempt and finishAttempt write it.
     */
    public static volatile String currentAttemptId = "";

    /**
     * Increments the file's sequence counter and appends a copy of event that carries the new
     * number. The copy is made through a toString round trip, so the caller's object is not
     * changed. For example, a stored sequence of 41 becomes 42, and the appended event gets
     * sequence 42.
     */
    public static void appendEventCapped(JSONObject file, JSONObject event) throws JSONException {
        int sequence = file.getInt("sequence") + 1;
        file.put("sequence", sequence);
        file.getJSONArray("events").put(new JSONObject(event.toString()).put("sequence", sequence));
        JSONArray events = file.getJSONArray("events");
        // The first entry is kept; older ones after it are dropped until both caps hold.
        while (events.length() > MAX_EVENTS || file.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length > MAX_FILE_BYTES) {
            // Each pass serializes the whole file again to measure its size, so trimming n events
            // costs n full serializations.
            events.remove(1);
        }
    }

    /**
     * The id becomes current right away, so events logged after this call carry it even before the
     * queued start task has run.
     */
    public static void beginAttempt(String id, String deviceId, String scope) {
        if (eventDir == null) return;
        currentAttemptId = id;
        writer.execute(new DiagnosticsRunnable(new DiagnosticsAction(id, deviceId, scope, 1), 0));
    }

    public static void finishAttempt(String id, String outcome) {
        if (eventDir == null) return;
        writer.execute(new DiagnosticsRunnable(new ActionRunner(id, 1, outcome), 0));
        // The id is cleared only while it is still current. Finishing an older attempt after a
        // newer one has begun leaves the newer id in place.
        if (id.equals(currentAttemptId)) currentAttemptId = "";
    }

    public static void logNetworkState(Context context, String reason) {
        try {
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            // With no active network the capabilities are null. In that case connected is false
            // and the validated, wifi, cellular and vpn fields are logged as JSON null.
            logEvent(reason,
                    new kotlin.Pair("connected", capabilities != null),
                    new kotlin.Pair("validated", capabilities == null ? null : capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)),
                    new kotlin.Pair("wifi", capabilities == null ? null : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)),
                    new kotlin.Pair("cellular", capabilities == null ? null : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)),
                    new kotlin.Pair("vpn", capabilities == null ? null : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)),
                    new kotlin.Pair("powerSave", context.getSystemService(PowerManager.class).isPowerSaveMode()));
        } catch (Exception error) {
            // Any exception while querying the services is logged with the reason as its stage, in
            // place of the state event.
            logError("environment.failed", error, new kotlin.Pair("stage", reason));
        }
    }

    public static void logError(String eventName, Exception failure, kotlin.Pair... details) {
        // Starts from failure and yields each next element through ErrorChainFunction. take keeps
        // at most MAX_CAUSE_DEPTH of them, joined with " <- ".
        kotlin.sequences.Sequence causes = kotlin.sequences.SequencesKt.generateSequence(failure, new ErrorChainFunction(3));
        String chain = kotlin.sequences.SequencesKt.joinToString(kotlin.sequences.SequencesKt.take(causes, MAX_CAUSE_DEPTH), " <- ", "", "", -1, "...", new ErrorChainFunction(4));
        // Extends the caller's fields by two null slots, filled below with errorTypes and stack.
        kotlin.Pair[] fields = Arrays.copyOf(details, details.length + 2);
        fields[details.length] = new kotlin.Pair("errorTypes", chain);
        StackTraceElement[] stackTrace = failure.getStackTrace();
        List frames;
        // Only traces longer than the cap are copied to a sublist. For example, a 20-frame trace
        // keeps frames 0 to 11, while a 5-frame trace is used whole.
        if (stackTrace.length > MAX_STACK_FRAMES) {
            frames = new ArrayList<>(Arrays.asList(stackTrace).subList(0, MAX_STACK_FRAMES));
        } else {
            frames = kotlin.collections.ArraysKt.toList(stackTrace);
        }
        String stack = kotlin.text.StringsKt.take(kotlin.collections.CollectionsKt.joinToString(frames, "\n", "", "", -1, "...", null), MAX_FIELD_CHARS);
        fields[details.length + 1] = new kotlin.Pair("stack", stack);
        logEvent(eventName, fields);
    }

    public static JSONObject buildEventJson(String event, kotlin.Pair[] fields) {
        try {
            // Every event's details start with the process id and the calling thread's name. A
            // caller field with the same key overwrites them, because later puts replace earlier
            // ones.
            JSONObject details = new JSONObject().put("pid", android.os.Process.myPid());
            details.put("thread", Thread.currentThread().getName());
            for (kotlin.Pair field : fields) {
                Object value = field.getSecond();
                // Strings are cut to MAX_FIELD_CHARS. A null value is stored as JSONObject.NULL so
                // its key still appears.
                details.put((String) field.getFirst(), value instanceof String
                        ? kotlin.text.StringsKt.take((String) value, MAX_FIELD_CHARS)
                        : value == null ? JSONObject.NULL : value);
            }
            // timeUtc is the wall clock in ISO-8601 form. elapsedMs counts from boot and is not
            // affected by wall-clock changes.
            return new JSONObject()
                    .put("timeUtc", Instant.now().toString())
                    .put("elapsedMs", SystemClock.elapsedRealtime())
                    .put("event", event)
                    .put("details", details);
        } catch (Throwable error) {
            // Lets checked exceptions such as JSONException escape without being declared. The
            // throw keyword here is never reached, because rethrowUnchecked throws itself.
            throw rethrowUnchecked(error);
        }
    }

    public static List listPendingFiles() {
        File dir = eventDir;
        // A null directory, or one that cannot be listed, yields an empty list.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) children = new File[0];
        ArrayList<File> rawPending = new ArrayList<>();
        for (File it : children) if (it.getName().endsWith(".json") || it.getName().endsWith(".json.bak")) rawPending.add(it);
        // A .bak file stands for its base file, so each log is listed once.
        ArrayList<File> basePaths = new ArrayList<>(rawPending.size());
        // For example, a.json and a.json.bak both become a.json. The base path may exist only as a
        // backup, and AtomicFile reads from the backup in that case.
        for (File file : rawPending) basePaths.add(new File(kotlin.text.StringsKt.removeSuffix(file.getPath(), ".bak")));
        HashSet<String> seenNames = new HashSet<>();
        ArrayList<File> filtered = new ArrayList<>();
        // Duplicates are removed by file name, keeping the first occurrence.
        for (File file : basePaths) if (seenNames.add(file.getName())) filtered.add(file);
        return kotlin.collections.CollectionsKt.sortedWith(filtered, new NewestFirstComparator(2));
    }

    /** Returns null when the file does not exist yet. */
    public static JSONObject readJsonFile(AtomicFile storage) {
        try {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(storage.openRead(), java.nio.charset.StandardCharsets.UTF_8), 8192);
            } catch (FileNotFoundException missing) {
                return null;
            }
            try (BufferedReader input = reader) {
                StringWriter text = new StringWriter();
                char[] buffer = new char[8192];
                // Reads in 8 KB chunks until read returns -1.
                for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                    text.write(buffer, 0, read);
                }
                return new JSONObject(text.toString());
            }
        } catch (Throwable error) {
            // I/O errors and malformed JSON reach the caller unchecked.
            throw rethrowUnchecked(error);
        }
    }

    public static void logEvent(String eventName, kotlin.Pair... fields) {
        if (eventDir == null) return;
        // The attempt id and the event JSON are taken on the caller's thread, so the timestamps
        // and the thread name describe the call. Only the file work is deferred.
        String attemptId = currentAttemptId;
        JSONObject event = buildEventJson(eventName, fields);
        writer.execute(new DiagnosticsRunnable(new DiagnosticsAction(eventName, event, attemptId), 0));
    }

    public static void startAttemptIfNew(LocalStateEntity row) {
        // Starts an attempt only when the row has a non-empty pendingShareId that differs from the
        // current one. Repeated calls with the same row therefore open it once.
        if (row.pendingShareId.length() > 0 && !row.pendingShareId.equals(currentAttemptId)) {
            beginAttempt(row.pendingShareId, row.deviceId, row.pendingShareScope);
        }
    }

    public static void writeJsonFile(AtomicFile storage, JSONObject file) throws IOException {
        FileOutputStream output = storage.startWrite();
        try {
            byte[] bytes = file.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            output.write(bytes);
            storage.finishWrite(output);
        } catch (Exception error) {
            // failWrite discards the partial output, so the previous content remains. The error is
            // rethrown and pruning is skipped.
            storage.failWrite(output);
            throw error;
        }
        // Prune the retained diagnostic files.
        for (File old : kotlin.collections.CollectionsKt.drop((List<File>) listPendingFiles(), MAX_RETAINED_FILES)) {
            // Deleting through AtomicFile removes both the base file and its backup. For example,
            // with 33 listed files, the last 3 in listing order are deleted.
            new AtomicFile(old).delete();
        }
    }

    public static void logAttemptSummary(String event, LocalStateEntity row, WatchPolicy policy, kotlin.Pair... details) {
        // The summary fields come first and the caller's details are appended after them, so a
        // detail with the same name replaces the summary value in buildEventJson. With a null
        // policy, the three policy fields are logged as JSON null.
        kotlin.Pair[] summary = {
                new kotlin.Pair("attempt", row.pendingShareId),
                new kotlin.Pair("scope", row.pendingShareScope),
                new kotlin.Pair("startElapsedMs", row.pendingShareStarted),
                new kotlin.Pair("startWallMs", row.pendingShareWall),
                new kotlin.Pair("departureElapsedMs", row.pendingShareLeft),
                new kotlin.Pair("memberShares", row.memberShareCount),
                new kotlin.Pair("watchShares", row.watchShareCount),
                new kotlin.Pair("trialUsed", row.trialUsedCount),
                new kotlin.Pair("memberOpened", row.memberOpenedAt != null),
                new kotlin.Pair("memberExpiresAt", row.memberExpiresAt),
                new kotlin.Pair("rejected", row.shareRejected),
                new kotlin.Pair("minimumSeconds", policy != null ? policy.getShareMinimumSeconds() : null),
                new kotlin.Pair("requiredWatchShares", policy != null ? policy.getRequiredShareCount() : null),
                new kotlin.Pair("requiredMemberShares", policy != null ? policy.getMemberRequiredShares() : null)};
        kotlin.Pair[] fields = Arrays.copyOf(summary, summary.length + details.length);
        System.arraycopy(details, 0, fields, summary.length, details.length);
        logEvent(event, fields);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is not checked at run time, so the original Throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
