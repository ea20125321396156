/*
 * Suspension frame for ConfigHolder.refresh. On resume it stores the result, sets the label's sign
 * bit and calls refresh with itself to continue.
 */
package app.config;

public final class WorkerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final ConfigHolder machine;

    public Object result;

    public int label;

    public WorkerContinuation(ConfigHolder machine, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.machine = machine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return machine.refresh(this);
    }

}
