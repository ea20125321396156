/*
 * Suspension frame for ConfigHolder.update. On resume it stores the result, sets the label's sign
 * bit and calls update again with itself, carrying owner, key and flag across the suspension.
 */
package app.config;

public final class ExecutorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final ConfigHolder machine;

    public Object result;

    public int label;

    public ConfigHolder owner;

    public String key;

    public boolean flag;

    public ExecutorContinuation(ConfigHolder machine, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.machine = machine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return machine.update(null, this);
    }

}
