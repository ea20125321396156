/** An activity's user-leave-hint listener: logs the hint and runs the tracker's home/task hint task. */
package app.callbacks

import android.app.Activity
import app.config.ActivityLifecycleTracker

/** [kind] is the index the tracker passes (16, the user-leave hint). */
class ActivityLambda(
    private val tracker: ActivityLifecycleTracker,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val activity: Activity,
) : Runnable {
    override fun run() {
        // The hint is logged before flushSink runs.
        tracker.logLifecycle("lifecycle.user_leave_hint", activity)
        tracker.flushSink.invoke()
    }
}
