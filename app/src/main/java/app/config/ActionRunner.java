/*
 * Runs one of thirteen small actions picked by kind, casting input and extra to the types that
 * branch needs, so each kind must be paired with matching arguments or the cast throws
 * ClassCastException. Most branches call a callback, set Compose state or launch a coroutine in a
 * view model's scope, then return Unit; kind 0 returns a flow and kind 4 a page index.
 * SessionLifecycleObserver builds kind 0 with a StreamFactory and the deferred it also stores on
 * AppDependencies.
 */
package app.config;

import android.content.Context;
import kotlin.ranges.RangesKt;
import android.util.AtomicFile;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.channels.BufferOverflow;

import com.belrovex.app.data.model.Announcement;
import com.belrovex.app.data.model.AnnouncementBlock;
import com.belrovex.app.data.model.PlayerAd;
import com.belrovex.app.data.model.VideoItem;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import events.EventStreamLambda;
import kotlinx.coroutines.flow.FlowKt;
import app.coroutine.CatchingFlow;
import kotlinx.coroutines.flow.Flow;
import app.coroutine.FlowUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import handlers.CompletionHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlin.math.MathKt;
import androidx.compose.foundation.pager.PagerState;
import preferences.PreferencesTaskLambda;
import preferences.PreferencesViewModel;
import prompts.PromptLaunchLambda;
import prompts.PromptViewModel;
import androidx.compose.runtime.IntState;
import androidx.compose.runtime.MutableState;
import streams.StreamFactory;
import tasks.MessageTask;
import kotlin.text.StringsKt;
import app.links.LinkOpener;
import app.util.HashCombiner;
import videos.VideoAction;
import videos.VideoListState;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class ActionRunner implements Function0 {
	public final int kind;
	public final Object input;
	public final Object extra;

	public ActionRunner(Object input, int kind, Object extra) {
		this.kind = kind;
		this.input = input;
		this.extra = extra;
	}

	@Override
	public final Object invoke() {
		try {
			switch(kind) {

				case 0: {
					StreamFactory source = (StreamFactory) input;
					EventStreamLambda streamLambda = new EventStreamLambda(source, null);
					// conflate keeps only the latest revision when the collector falls behind, so
					// producers never suspend and older revisions are dropped.
					Flow events = FlowKt.conflate(FlowKt.callbackFlow(streamLambda));
					CompletableDeferred signal = (CompletableDeferred) extra;
					RefreshSuspendLambda onRevision = new RefreshSuspendLambda(signal, null);
					// Each revision passing onEach completes the shared deferred with it; a
					// CompletableDeferred completes only once, so the first revision becomes its
					// value and later ones just flow on downstream.
					Flow withSignal = FlowKt.onEach(events, onRevision);
					return new CatchingFlow(withSignal, new CompletionHandler(signal, null, 1));
				}

				case 1: {
					String name = (String) input;
					String outcome = (String) extra;
					AtomicFile file = new AtomicFile(new File(EventLogger.eventDir, HashCombiner.concat(name, ".json")));
					// A null result means there is no readable log for this name, so nothing is
					// appended or written.
					JSONObject object = EventLogger.readJsonFile(file);
					if(object == null) {
						return Unit.INSTANCE;
					}

					// The end event is appended before the outcome field is touched, so it is
					// recorded even when the stored outcome is kept.
					EventLogger.appendEventCapped(object, EventLogger.buildEventJson("flow.end", new Pair[]{new Pair("outcome", outcome)}));
					// an "error" outcome is not replaced by a later "cancelled"
					if(!Intrinsics.areEqual(object.optString("outcome"), "error") || !Intrinsics.areEqual(outcome, "cancelled")) {
						// For example, a stored "cancelled" followed by "error" becomes "error",
						// while a stored "error" followed by "cancelled" stays "error".
						object.put("outcome", outcome);
					}

					EventLogger.writeJsonFile(file, object);
					return Unit.INSTANCE;
				}

				case 2: {
					MessageTask task = new MessageTask(6, (Context) extra);
					PreferencesViewModel viewModel = (PreferencesViewModel) input;
					BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PreferencesTaskLambda(viewModel, task, null));
					return Unit.INSTANCE;
				}

				case 3:
					((Function1) input).invoke(((AnnouncementBlock.Ad) extra).getLink());
					return Unit.INSTANCE;

				case 4: {
					PagerState pager = (PagerState) input;
					float offset = pager.getCurrentPageOffsetFraction();
					// settled page, clamped to the bounds of the list
					int page = MathKt.roundToInt(pager.getCurrentPage() + offset);
					// Worked example: page 2 with offset 0.6 rounds to 3; with three items
					// lastIndex is 2, so 2 is returned.
					int lastIndex = ((List) extra).size() - 1;
					// An empty list gives -1, raised to 0 so coerceIn gets a valid range (it
					// throws when the minimum exceeds the maximum); the result is then 0.
					if(lastIndex < 0) {
						lastIndex = 0;
					}

					return Integer.valueOf(RangesKt.coerceIn(page, 0, lastIndex));
				}

				case 5: {
					((MutableState) extra).setValue(Boolean.FALSE);
					PromptViewModel viewModel = (PromptViewModel) input;
					BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PromptLaunchLambda(viewModel, null));
					return Unit.INSTANCE;
				}

				// The Boolean state in extra is cleared before the callback runs, so the callback
				// already sees it false.
				case 6:
					((MutableState) extra).setValue(Boolean.FALSE);
					((Function0) input).invoke();
					return Unit.INSTANCE;

				case 7:
					((Function1) input).invoke(((PlayerAd) extra).getBannerLink());
					return Unit.INSTANCE;

				case 8:
					((VideoListState) input).onVideoSelected.invoke((VideoItem) extra);
					return Unit.INSTANCE;

				case 9:
					((Function1) input).invoke((VideoAction) extra);
					return Unit.INSTANCE;

				case 10: {
					Announcement announcement = (Announcement) input;
					// Blank links, whitespace-only ones included, are skipped here; kind 11 checks
					// only for an empty string.
					if(!StringsKt.isBlank(announcement.getLink())) {
						String link = announcement.getLink();
						LinkOpener.open((Context) extra, link);
					}
					return Unit.INSTANCE;
				}

				case 11: {
					PlayerAd ad = (PlayerAd) input;
					if(ad.getSplashLink().length() > 0) {
						String splashLink = ad.getSplashLink();
						LinkOpener.open((Context) extra, splashLink);
					}
					return Unit.INSTANCE;
				}

				// Any kind above 11 lands here: the state in input is set false and the one in
				// extra true.
				default:
					((MutableState) input).setValue(Boolean.FALSE);
					((MutableState) extra).setValue(Boolean.TRUE);
					return Unit.INSTANCE;

			}
		} catch (Throwable thrown) {
			// rethrow never returns normally; its RuntimeException return type only lets this line
			// be written as a throw.
			throw rethrow(thrown);
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original object is thrown as is, with its own
		// type and stack trace.
		throw (T) thrown;
	}
}
