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
 * One callback type serves two roles chosen by kind: 0 handles the app returning to the
 * foreground, any other kind scales a progress fraction.
 */
public final class ForegroundCallback implements Function1 {
    public final int kind;
    public final Object target;
    public final long value;

    public ForegroundCallback(int i, long value, Object target) {
        this.kind = i;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean recovering;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                recovering = ((Boolean) obj).booleanValue();
                int i = BelroVexApp.initFlag;
                EventLogger.logEvent("app.foreground", new Pair("recovering", Boolean.valueOf(recovering)));
                BelroVexApp belroVexApp = (BelroVexApp) target;
                EventLogger.logNetworkState(belroVexApp, "return.environment");
                // The flag is set before the recovery job is launched so work started by that job
                // already sees the app as foregrounded.
                belroVexApp.dependencies().inForeground = true;
                // Both clocks are captured together: elapsed realtime for intervals that survive
                // wall-clock changes, wall time for logging.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long currentTimeMillis = System.currentTimeMillis();
                AppDependencies dependencies = belroVexApp.dependencies();
                BuildersKt.launch(dependencies.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForegroundRecoveryJob(belroVexApp, this.value, recovering, elapsedRealtime, currentTimeMillis, null));
                break;
            default:
                // Scales the incoming fraction by the stored amount and forwards it as a long
                Float f = (Float) obj;
                ((Function1) target).invoke(Long.valueOf((long) (f.floatValue() * this.value)));
                break;
        }
        return unit;
    }
}
