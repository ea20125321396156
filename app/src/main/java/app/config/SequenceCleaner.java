/*
 * A coroutine body that deletes a flow's snapshot file after its upload is settled. The file is
 * removed only when its stored sequence equals the one given and its outcome is accepted, rejected
 * or cancelled; the flow id is then also dropped from EventLogger.uploadedSequences. invoke
 * creates a fresh instance for the given completion, runs the body at once and returns Unit.
 */
package app.config;

import android.util.AtomicFile;

import app.util.HashCombiner;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class SequenceCleaner extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final String eventId;
    public final int sequence;

    public SequenceCleaner(String eventId, int sequence, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.eventId = eventId;
        this.sequence = sequence;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) value;
        SequenceCleaner cleaner = (SequenceCleaner) this.create(scope, (kotlin.coroutines.Continuation) completion);
        Unit unit = Unit.INSTANCE;
        cleaner.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new SequenceCleaner(this.eventId, this.sequence, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        AtomicFile atomicFile = new AtomicFile(new File(EventLogger.eventDir, HashCombiner.concat(this.eventId, ".json")));
        JSONObject snapshot = EventLogger.readJsonFile(atomicFile);
        // For example, given sequence 3, a file with sequence 3 and outcome "accepted" is deleted,
        // while sequence 4 or outcome "pending" keeps it; a missing file changes nothing.
        if (snapshot != null && snapshot.optInt("sequence") == this.sequence && kotlin.collections.CollectionsKt.listOf(new String[]{"accepted", "rejected", "cancelled"}).contains(snapshot.optString("outcome"))) {
            atomicFile.delete();
            EventLogger.uploadedSequences.remove(this.eventId);
        }
        return Unit.INSTANCE;
    }
}
