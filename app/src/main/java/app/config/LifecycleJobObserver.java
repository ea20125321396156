package app.config;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Job;

/** Lifecycle observer that keeps at most one active launched job. */
public final class LifecycleJobObserver implements androidx.lifecycle.e_2 {
    public s0_2 job;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final O0.o_2 dispatcher;
    public final RequestFunction reporter;
    public final kotlin.jvm.functions.Function0 startAction;
    public final kotlin.jvm.functions.Function0 stopAction;

    public LifecycleJobObserver(
            kotlinx.coroutines.CoroutineScope scope,
            O0.o_2 dispatcher,
            RequestFunction reporter) {
        S2.g_2 startAction = new S2.g_2(3);
        S2.g_2 stopAction = new S2.g_2(4);
        this.scope = scope;
        this.dispatcher = dispatcher;
        this.reporter = reporter;
        this.startAction = startAction;
        this.stopAction = stopAction;
    }

    @Override
    public final void f(androidx.lifecycle.t_2 owner) {
        k0_2 current = job;
        if (current != null) {
            // Any running job is cancelled and the reference cleared, so the next start launches a
            // new job.
            current.c(null);
        }
        job = null;
    }

    @Override
    public final void g(androidx.lifecycle.t_2 owner) {
        k0_2 current = job;
        // When the current job is still active, a second start does not launch a duplicate.
        if (current != null && current.b()) return;

        job = Z3.B_2.s(scope, null, null,
                new StartBlock(this, null), 3);
    }
}
