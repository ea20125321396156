/*
 * Reacts to an app event whose handling is chosen by the kind code given at construction. Kind 0
 * takes a Boolean recovery flag, logs the return to the foreground, marks the app as foregrounded
 * and launches a ForegroundRecoveryJob. Any other kind turns a Float fraction into a long amount
 * for a wrapped callback.
 */
package app.sysavia;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import android.os.SystemClock;

import com.belrovex.app.BelroVexApp;

import app.config.AppDependencies;
import app.config.EventLogger;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Every call returns Unit, so callers get no result from either branch.
 */
public final class ForegroundCallback implements Function1 {
    public final int kind;
    /**
     * For kind 0 this must be a BelroVexApp; for every other kind it must be a Function1 taking a
     * Long, or the cast in invoke throws.
     */
    public final Object target;
    /**
     * For kind 0 this goes unchanged to the recovery job; for other kinds it is the multiplier for
     * the fraction.
     */
    public final long value;

    public ForegroundCallback(int kind, long value, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke(Object argument) {
        boolean recovering;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // Unboxing fails with a NullPointerException if the argument is null.
                recovering = ((Boolean) argument).booleanValue();
                EventLogger.logEvent("app.foreground", new Pair("recovering", Boolean.valueOf(recovering)));
                BelroVexApp app = (BelroVexApp) target;
                EventLogger.logNetworkState(app, "return.environment");
                // The flag is set before the job is launched, so the job starts with the app
                // already marked as foregrounded.
                app.dependencies().inForeground = true;
                // Both clocks are read here, at callback time, so the job gets the moment of
                // return rather than the time it happens to start running.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long currentTimeMillis = System.currentTimeMillis();
                AppDependencies dependencies = app.dependencies();
                BuildersKt.launch(dependencies.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForegroundRecoveryJob(app, this.value, recovering, elapsedRealtime, currentTimeMillis, null));
                break;
            default:
                // Scales the incoming fraction by the stored amount and forwards it as a long
                Float fraction = (Float) argument;
                ((Function1) target).invoke(Long.valueOf((long) (fraction.floatValue() * this.value)));
                break;
        }
        return unit;
    }
}
