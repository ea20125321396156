/*
 * Watches activity callbacks to tell when the app comes to the foreground, goes to the background,
 * or has no resumed activity, and passes each change to the listeners given to the constructor.
 * Two sets drive this. startedActivities going from empty to non-empty triggers
 * foregroundListener, and going back to empty triggers backgroundListener. A change in
 * resumedActivities feeds visibilitySink. Separately, one handoff attempt at a time is tracked by
 * id: beginHandoff sets it, and endHandoff clears it, either directly or from pause, resume and
 * the final stop. Every callback also logs a snapshot through logLifecycle.
 */
package app.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.callbacks.ActivityLambda;
import app.sysavia.ForegroundCallback;
import app.sysavia.ShareDepartureTask;
import app.visibility.VisibilityCallback;

import java.util.LinkedHashSet;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final ForegroundCallback foregroundListener;
    public final ShareDepartureTask backgroundListener;
    public final ShareDepartureTask flushSink;
    public final Function1 visibilitySink;
    public final Function0 clock;
    /**
     * Insertion-ordered sets keyed by Activity identity; their sizes, not their order, decide the
     * foreground and background transitions.
     */
    public final LinkedHashSet startedActivities = new LinkedHashSet();
    public final LinkedHashSet resumedActivities = new LinkedHashSet();
    /**
     * True until the first started activity is seen, so the foreground listener receives true once
     * and false on every later return.
     */
    public boolean awaitingFirstStart = true;
    /**
     * An empty string means no handoff is active; endHandoff ignores an empty id, so pause, resume
     * and stop then log nothing.
     */
    public String handoffId = "";
    /**
     * Time read from clock by beginHandoff and by refreshHandoff when the id matches.
     */
    public long lastTouchedAt;
    public boolean changingConfig;

    public ActivityLifecycleTracker(ForegroundCallback foregroundCallback, ShareDepartureTask backgroundTask, ShareDepartureTask flushTask, VisibilityCallback visibility) {
        foregroundListener = foregroundCallback;
        backgroundListener = backgroundTask;
        flushSink = flushTask;
        visibilitySink = visibility;
        // The clock is not a constructor argument; every timestamp comes from this shared source
        // and is read as a Number.
        clock = ElapsedRealtimeSupplier.elapsedRealtimeSource;
    }

    public final void beginHandoff(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        handoffId = id;
        lastTouchedAt = ((Number) clock.invoke()).longValue();
        EventLogger.logEvent("wechat.handoff_begin", new Pair("attempt", id));
    }

    public final void endHandoff(String id, String reason) {
        Intrinsics.checkNotNullParameter(id, "id");
        // An end for a stale or different id is ignored, so a late call from an earlier attempt
        // cannot close the current one.
        if (id.length() == 0 || !Intrinsics.areEqual(handoffId, id)) {
            return;
        }
        EventLogger.logEvent("wechat.handoff_end", new Pair("attempt", id), new Pair("reason", reason));
        handoffId = "";
    }

    /**
     * Counts are taken when this is called, so callers log before or after changing the sets on
     * purpose; paused logs after removal, stopped logs before it.
     */
    public final void logLifecycle(String eventName, Activity activity) {
        Pair[] fields = new Pair[7];
        fields[0] = new Pair("activity", activity.getClass().getSimpleName());
        fields[1] = new Pair("task", activity.getTaskId());
        fields[2] = new Pair("startedCount", startedActivities.size());
        fields[3] = new Pair("resumedCount", resumedActivities.size());
        fields[4] = new Pair("inResumedSet", resumedActivities.contains(activity));
        fields[5] = new Pair("changingConfiguration", activity.isChangingConfigurations());
        fields[6] = new Pair("finishing", activity.isFinishing());
        EventLogger.logEvent(eventName, fields);
    }

    public final void refreshHandoff(String id) {
        if (Intrinsics.areEqual(handoffId, id)) {
            lastTouchedAt = ((Number) clock.invoke()).longValue();
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        logLifecycle("lifecycle.created", activity);
        // A focus listener is added to every created activity's window.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(new FocusChangeListener(activity));
        // Only ComponentActivity offers addOnUserLeaveHintListener, so a plain Activity gets no
        // leave-hint listener.
        ComponentActivity host = activity instanceof ComponentActivity ? (ComponentActivity) activity : null;
        if (host != null) {
            ActivityLambda listener = new ActivityLambda(this, 16, activity);
            host.addOnUserLeaveHintListener(listener);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        logLifecycle("lifecycle.destroyed", activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Passing the current id means any active handoff ends here, with the pause as its reason.
        endHandoff(handoffId, "activity_paused");
        LinkedHashSet resumed = resumedActivities;
        resumed.remove(activity);
        logLifecycle("lifecycle.paused", activity);
        // visibilitySink gets true only when the last resumed activity pauses; switching between
        // two activities resumes the new one first, so the set stays non-empty.
        if (resumed.isEmpty()) {
            visibilitySink.invoke(Boolean.TRUE);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        endHandoff(handoffId, "activity_resumed");
        resumedActivities.add(activity);
        logLifecycle("lifecycle.resumed", activity);
        visibilitySink.invoke(Boolean.FALSE);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle state) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(state, "state");
        logLifecycle("lifecycle.save_state", activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        LinkedHashSet started = startedActivities;
        // Emptiness is read before the add, so only the change from zero to one started activity
        // counts; a second activity starting over the first triggers nothing.
        boolean empty = started.isEmpty();
        started.add(activity);
        logLifecycle("lifecycle.started", activity);
        if (empty) {
            // A restart caused by a configuration change is not reported as coming to the foreground.
            if (!changingConfig) {
                foregroundListener.invoke(Boolean.valueOf(awaitingFirstStart));
            }
            // Cleared whether or not the listener ran, so a config-change flag suppresses just the
            // one restart that follows it.
            changingConfig = false;
            awaitingFirstStart = false;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        logLifecycle("lifecycle.stopped", activity);
        LinkedHashSet started = startedActivities;
        // remove returns false for an activity that was never recorded, so an unknown stop cannot
        // trigger the background path.
        if (started.remove(activity) && started.isEmpty()) {
            endHandoff(handoffId, "app_stopped");
            // Stored from the last activity to stop and read by the next onActivityStarted to skip
            // its foreground report.
            changingConfig = activity.isChangingConfigurations();
            if (!changingConfig) {
                backgroundListener.invoke();
            }
        }
    }
}
