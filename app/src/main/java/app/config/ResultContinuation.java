/*
 * Suspension frame for ConfigHolder.fetch. It keeps the holder, a mutex and saved values across
 * suspension points. On resume it re-enters fetch with this frame, returns a suspension marker
 * unchanged and converts a finished value with boxResult.
 */
package app.config;

public final class ResultContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public int label;

    public Object result;

    public final ConfigHolder owner;

    public boolean flag;

    public ConfigHolder holder;

    public kotlinx.coroutines.sync.Mutex mutex;

    public Object savedValue;

    public Object savedResult;

    public ResultContinuation(ConfigHolder owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // fetch is always resumed with false. A suspension passes through unchanged, and any other
        // result is wrapped in kotlin.Result.
        Object result2 = owner.fetch(false, this);
        if (result2 == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result2;
        }
        return ConfigHolder.boxResult(result2);
    }

}
