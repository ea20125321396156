/*
 * Ties one coroutine to the started state of a lifecycle. onStart launches a StartBlock job in
 * scope unless the previous one is still active, and onStop cancels that job and forgets it. As a
 * result, start and stop cycles never leave two jobs from this observer running.
 */
package app.config;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/** Lifecycle observer that keeps at most one active launched job. */
public final class LifecycleJobObserver implements androidx.lifecycle.DefaultLifecycleObserver {
    public Job job;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final kotlinx.coroutines.CoroutineDispatcher dispatcher;
    public final RequestFunction reporter;
    public final kotlin.jvm.functions.Function0 startAction;
    public final kotlin.jvm.functions.Function0 stopAction;

    public LifecycleJobObserver(
            kotlinx.coroutines.CoroutineScope scope,
            kotlinx.coroutines.CoroutineDispatcher dispatcher,
            RequestFunction reporter) {
        this.scope = scope;
        this.dispatcher = dispatcher;
        this.reporter = reporter;
        this.startAction = new EmptyAction(3);
        this.stopAction = new EmptyAction(4);
    }

    @Override
    public final void onStop(androidx.lifecycle.LifecycleOwner owner) {
        Job current = job;
        if (current != null) {
            current.cancel(null);
        }
        // Clearing the field lets the next onStart launch without looking at the cancelled job.
        job = null;
    }

    @Override
    public final void onStart(androidx.lifecycle.LifecycleOwner owner) {
        Job current = job;
        // A job that has finished or been cancelled is replaced. An active job is kept, so a
        // repeated onStart does not launch a second one.
        if (current != null && current.isActive()) return;

        job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new StartBlock(this, null));
    }
}
