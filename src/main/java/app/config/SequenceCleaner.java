package app.config;

import android.util.AtomicFile;

import app.util.HashCombiner;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Coroutine body that deletes a flow file once it has reached a final outcome.
 */
public final class SequenceCleaner extends H3.j_2 implements Function2 {
    public final String eventId;
    public final int sequence;

    public SequenceCleaner(String eventId, int sequence, F3.d_2 completion) {
        super(2, completion);
        this.eventId = eventId;
        this.sequence = sequence;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        Z3.z_2 scope = (Z3.z_2) value;
        SequenceCleaner cleaner = (SequenceCleaner) this.j((F3.d_2) completion, scope);
        Unit unit = Unit.INSTANCE;
        cleaner.m(unit);
        return unit;
    }

    @Override
    public final F3.d_2 j(F3.d_2 completion, Object value) {
        return new SequenceCleaner(this.eventId, this.sequence, completion);
    }

    @Override
    public final Object m(Object result) {
        G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
        r4.d_2.J(result);
        AtomicFile atomicFile = new AtomicFile(new File(EventLogger.eventDir, HashCombiner.concat(this.eventId, ".json")));
        JSONObject snapshot = EventLogger.readJsonFile(atomicFile);
        // Deletes only when the stored sequence still equals the expected one and the outcome is
        // final; a file changed since then, or still pending, is kept.
        if (snapshot != null && snapshot.optInt("sequence") == this.sequence && C3.o_2.f0(new String[]{"accepted", "rejected", "cancelled"}).contains(snapshot.optString("outcome"))) {
            atomicFile.delete();
            EventLogger.pendingByKey.remove(this.eventId);
        }
        return Unit.INSTANCE;
    }
}
