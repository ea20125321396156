/*
 * One Function0 type whose invoke runs a different deferred action for each kind, with the meaning
 * of first, second and third fixed by that kind. Kinds 0 and 1 keep flow diagnostics. Kind 0 files
 * one event, buffering up to 30 in memory when no flow id exists, or otherwise appending it to
 * that flow's JSON file. Kind 1 opens or creates the flow file, then moves the stored process
 * start and the buffer into it. The remaining kinds launch coroutines or call UI callbacks.
 * Failures propagate unchanged as unchecked throwables.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.util.AtomicFile;

import app.actions.ContextAction;
import app.api.ShareHelper;
import app.links.LinkOpener;
import app.player.RowState;
import app.player.VideoRow;
import app.screens.ScreenTask;
import app.screens.ScreenViewModel;
import app.util.HashCombiner;
import app.work.BackgroundTask;

import com.belrovex.app.data.model.Announcement;
import com.belrovex.app.data.model.VideoItem;
import com.belrovex.app.ui.player.PlayerActivity;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DiagnosticsAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DiagnosticsAction(PlayerActivity playerActivity, VideoItem videoItem, String origin) {
        this.kind = 5;
        this.first = playerActivity;
        this.second = videoItem;
        this.third = origin;
    }

    /**
     * The argument order (third, first, second, kind) differs from the field order; callers must
     * fill each slot with the type invoke casts it to for that kind.
     */
    public DiagnosticsAction(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 0 layout: flowId goes in first, the event JSON in second, and the event name in third.
     */
    public DiagnosticsAction(String eventName, JSONObject event, String flowId) {
        this.kind = 0;
        this.third = eventName;
        this.second = event;
        this.first = flowId;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    String eventName = (String) this.third;
                    JSONObject event = (JSONObject) this.second;
                    String flowId = (String) this.first;
                    // The process start is remembered even when a flow id is present, so case 1
                    // can add it to flows opened later.
                    if (eventName.equals("process.start")) {
                        EventLogger.processStartEvent = event;
                    }
                    if (flowId.length() == 0) {
                        kotlin.collections.ArrayDeque pending = EventLogger.pendingEvents;
                        // When 30 events are already buffered, the oldest is dropped before the
                        // add; the 31st event evicts the 1st, and the size stays 30.
                        if (pending.size() == 30) {
                            pending.removeFirst();
                        }
                        pending.addLast(event);
                        break;
                    }
                    AtomicFile atomicFile = new AtomicFile(new File(EventLogger.eventDir, flowId.concat(".json")));
                    JSONObject snapshot = EventLogger.readJsonFile(atomicFile);
                    // When readJsonFile returns null the event is dropped and is not buffered
                    // either, so events only reach files that case 1 has already written.
                    if (snapshot != null) {
                        EventLogger.appendEventCapped(snapshot, event);
                        EventLogger.writeJsonFile(atomicFile, snapshot);
                        break;
                    }
                    break;
                }
                case 1: {
                    String flowId = (String) this.third;
                    String deviceId = (String) this.first;
                    String scope = (String) this.second;
                    // File naming matches case 0 and SequenceCleaner: flow id plus ".json" under
                    // EventLogger.eventDir.
                    AtomicFile atomicFile = new AtomicFile(new File(EventLogger.eventDir, HashCombiner.concat(flowId, ".json")));
                    JSONObject snapshot = EventLogger.readJsonFile(atomicFile);
                    // A new flow starts with outcome "pending", sequence 0 and an empty events
                    // array; an existing file is reused as read.
                    if (snapshot == null) {
                        JSONObject header = new JSONObject().put("id", flowId).put("deviceId", deviceId).put("scope", scope).put("deviceModel", ShareHelper.deviceModel());
                        String release = Build.VERSION.RELEASE;
                        Intrinsics.checkNotNullExpressionValue(release, "RELEASE");
                        // Version strings pass through StringsKt.take with 32 before being stored.
                        snapshot = header.put("osVersion", kotlin.text.StringsKt.take(release, 32)).put("appVersion", kotlin.text.StringsKt.take("1.0.0", 32)).put("outcome", "pending").put("sequence", 0).put("events", new JSONArray());
                    }
                    // Appended on every run of this case, for a new flow as well as a restored
                    // one.
                    JSONObject processStart = EventLogger.processStartEvent;
                    if (processStart != null) {
                        Intrinsics.checkNotNull(snapshot);
                        EventLogger.appendEventCapped(snapshot, processStart);
                    }
                    AbstractList pending = EventLogger.pendingEvents;
                    ArrayList queued = new ArrayList<>();
                    for (Object item : pending) {
                        // process.start entries are skipped here because the stored processStartEvent was
                        // appended just above, which keeps it from appearing twice.
                        if (Intrinsics.areEqual(((JSONObject) item).optString("event"), "process.start")) continue;
                        queued.add(item);
                    }
                    for (JSONObject queuedEvent : (ArrayList<JSONObject>) queued) {
                        Intrinsics.checkNotNull(snapshot);
                        EventLogger.appendEventCapped(snapshot, queuedEvent);
                    }
                    // The buffer is cleared after draining, including any process.start entries
                    // that were skipped.
                    EventLogger.pendingEvents.clear();
                    Intrinsics.checkNotNull(snapshot);
                    // The marker goes last, so the file order is process start, then buffered
                    // events, then begin_or_restore.
                    EventLogger.appendEventCapped(snapshot, EventLogger.buildEventJson("flow.begin_or_restore", new Pair[0]));
                    EventLogger.writeJsonFile(atomicFile, snapshot);
                    break;
                }
                case 2: {
                    // Wraps the context and callback as a ContextAction and runs it in a
                    // ScreenTask on the view model's scope.
                    ContextAction action = new ContextAction((Context) this.first, 4, (Function1) this.second);
                    ScreenViewModel viewModel = (ScreenViewModel) this.third;
                    kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ScreenTask(viewModel, action, null));
                    break;
                }
                case 3: {
                    ScopeOwner owner = (ScopeOwner) this.third;
                    // Starts a BackgroundTask on the owner's scope, handing it the owner, the
                    // Function0 in first and the Context in second.
                    kotlinx.coroutines.BuildersKt.launch(owner.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new BackgroundTask(owner, (Function0) this.first, (Context) this.second, null));
                    break;
                }
                case 4: {
                    VideoItem video = ((VideoRow) this.first).video;
                    RowState state = (RowState) this.second;
                    ((Function2) this.third).invoke(video, state.payload);
                    break;
                }
                case 5: {
                    ShareHelper.shareVideo((PlayerActivity) this.first, (VideoItem) this.second, "player", (String) this.third);
                    break;
                }
                default: {
                    Announcement announcement = (Announcement) this.third;
                    // The link opens only for an announcement with no blocks and a link that
                    // StringsKt.isBlank rejects; the second callback runs in every case.
                    if (announcement.getBlocks().isEmpty() && !kotlin.text.StringsKt.isBlank(announcement.getLink())) {
                        String link = announcement.getLink();
                        LinkOpener.open((Context) this.first, link);
                    }
                    ((Function0) this.second).invoke();
                }
            }
            // Every kind finishes with Unit.
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // JSONObject.put declares a checked JSONException; it is passed on unchecked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
