/*
 * A coroutine body that loads every file returned by EventLogger.listPendingFiles and returns only
 * the snapshots whose sequence is above zero. A file that fails to parse is logged and skipped,
 * and so is one for which readJsonFile returns null. invoke runs the body directly and returns the
 * list.
 */
package app.config;

import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class SnapshotLoader extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public SnapshotLoader(int arity, kotlin.coroutines.Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) value;
        return ((SnapshotLoader) this.create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // The scope argument is ignored; every new instance has arity 2 and carries only the
        // completion.
        return new SnapshotLoader(2, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        Iterable files = EventLogger.listPendingFiles();
        ArrayList snapshots = new ArrayList();
        for (File file : (Iterable<File>) files) {
            JSONObject snapshot;
            try {
                snapshot = EventLogger.readJsonFile(new AtomicFile(file));
            }
            catch (Exception exception) {
                Log.w("ShareDiagnostics", "Unreadable diagnostic snapshot");
                snapshot = null;
            }
            if (snapshot == null) continue;
            snapshots.add(snapshot);
        }
        ArrayList sequenced = new ArrayList();
        for (Object item : snapshots) {
            // optInt gives 0 for a missing or non-numeric sequence, so such snapshots are dropped,
            // as are new flows that DiagnosticsAction created with sequence 0.
            if (((JSONObject) item).optInt("sequence") <= 0) continue;
            sequenced.add(item);
        }
        return sequenced;
    }
}
