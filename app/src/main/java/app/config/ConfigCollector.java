/*
 * Collects revision strings from the config stream and turns them into RefreshRequest messages on
 * a channel, logging new revisions. All of its state lives in Ref objects handed in by its
 * creator, so values written here persist across emissions and are seen by the enclosing code that
 * shares those refs. The observed SessionLifecycleObserver supplies the clock and the revision
 * already applied.
 */
package app.config;

import app.coroutine.FlowUtils;
import kotlinx.coroutines.channels.Channel;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class ConfigCollector implements FlowCollector {
	public final BooleanRef initialFlag;
	public final ObjectRef lastRevision;
	public final BooleanRef flagRef;
	public final LongRef timestampRef;
	public final SessionLifecycleObserver observed;
	public final BooleanRef pendingFlag;
	public final BooleanRef forcedFlag;
	public final Channel channel;
	public final LongRef delayMillis;

	public ConfigCollector(BooleanRef initialFlag, ObjectRef lastRevision, BooleanRef flagRef, LongRef timestampRef, SessionLifecycleObserver observed, BooleanRef pendingFlag, BooleanRef forcedFlag, Channel channel, LongRef delayMillis) {
		super();
		this.initialFlag = initialFlag;
		this.lastRevision = lastRevision;
		this.flagRef = flagRef;
		this.timestampRef = timestampRef;
		this.observed = observed;
		this.pendingFlag = pendingFlag;
		this.forcedFlag = forcedFlag;
		this.channel = channel;
		this.delayMillis = delayMillis;
	}

	@Override
	public final Object emit(Object value, Continuation continuation) {
		String revision = (String) value;
		// The first emission is always logged; later ones only when the revision changes.
		if(this.initialFlag.element || !Intrinsics.areEqual(revision, this.lastRevision.element)) {
			EventLogger.logEvent("config.sse", new Pair("revision", revision));
		}

		// Marks that at least one revision has arrived.
		this.flagRef.element = true;
		if(this.initialFlag.element) {
			// The timestamp is taken only on the first emission, because initialFlag is cleared at
			// the end of emit.
			this.timestampRef.element = ((Number) this.observed.clock.invoke()).longValue();
		}

		// at least 10 s after the first emission, a pending forced refresh is sent once
		if(!this.initialFlag.element && ((Number) this.observed.clock.invoke()).longValue() - this.timestampRef.element >= 10000L) {
			// Example: a first emission at clock 5000 sets the timestamp; one at 15000 is 10000 ms
			// later, so a pending refresh is sent forced when forcedFlag is set or the observed
			// revision differs.
			if(this.pendingFlag.element && (this.forcedFlag.element || !Intrinsics.areEqual(this.observed.revision, revision))) {
				FlowUtils.trySend(this.channel, new RefreshRequest(revision, true));
			}

			// pendingFlag and delayMillis are reset on every emission past the 10 s mark, whether
			// or not a forced request was sent.
			this.pendingFlag.element = false;
			this.delayMillis.element = 1000L;
		}
		// Compared with the previous emission's revision, so one emission can send both a forced
		// and a plain request.
		if(!Intrinsics.areEqual(revision, this.lastRevision.element)) {
			FlowUtils.trySend(this.channel, new RefreshRequest(revision, false));
		}

		// Updated last so the checks above compare against the previous revision.
		this.lastRevision.element = revision;
		this.initialFlag.element = false;
		return Unit.INSTANCE;
	}
}
