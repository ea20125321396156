package app.config;

import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Coroutine body that loads every pending diagnostic snapshot file.
 */
public final class SnapshotLoader extends H3.j_2 implements Function2 {
    public SnapshotLoader(int arity, F3.d_2 completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        Z3.z_2 scope = (Z3.z_2) value;
        return ((SnapshotLoader) this.j((F3.d_2) completion, scope)).m(Unit.INSTANCE);
    }

    @Override
    public final F3.d_2 j(F3.d_2 completion, Object value) {
        return new SnapshotLoader(2, completion);
    }

    @Override
    public final Object m(Object result) {
        G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
        r4.d_2.J(result);
        Iterable files = EventLogger.listPendingFiles();
        ArrayList snapshots = new ArrayList();
        for (File file : (Iterable<File>) files) {
            JSONObject snapshot;
            try {
                ExecutorService writer = EventLogger.writer;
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
            // Snapshots with sequence 0 or missing are left out; a freshly created header starts
            // at sequence 0.
            if (((JSONObject) item).optInt("sequence") <= 0) continue;
            sequenced.add(item);
        }
        return sequenced;
    }
}
