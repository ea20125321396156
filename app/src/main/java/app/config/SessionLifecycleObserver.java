/*
 * Starts and stops config observation as the app moves between foreground and background. The
 * constructor wires everything from one AppDependencies: a gate reading observeConfig, a reference
 * to refreshObservedConfig, a fresh deferred stored as config.configSignal, an ActionRunner that
 * builds the revision flow around it, a writer for foregroundFlow and the elapsed-realtime clock.
 * onStart sets the foreground flag and launches ObserveConfigLambda when the gate allows and no
 * job is active; onStop clears the flag and cancels the job. ConfigCollector reads revision and
 * clock.
 */
package app.config;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import streams.StreamFactory;

public final class SessionLifecycleObserver implements DefaultLifecycleObserver {
	public final CoroutineScope scope;
	public final SettingsSupplier configGate;
	public final RefreshFunction sseRefresh;
	public final ActionRunner foregroundAction;
	public final Function0 clock;
	public final Function1 flagWriter;
	public String revision;
	public Job job;
	public boolean started;

	public SessionLifecycleObserver(AppDependencies config) {
		super();
		SettingsSupplier gate = new SettingsSupplier(config, 0);
		RefreshFunction refresh = new RefreshFunction(2, config, AppDependencies.class, "refreshObservedConfig", "refreshObservedConfig(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0);
		// Created with no parent job, so cancelling a job in the scope does not cancel this
		// deferred.
		CompletableDeferred signal = CompletableDeferredKt.CompletableDeferred((Job) null);
		Boolean inactive = Boolean.FALSE;
		// foregroundFlow reads false until the first onStart.
		config.foregroundFlow.setValue(inactive);
		config.configSignal = signal;
		ActionRunner runner = new ActionRunner(new StreamFactory(9, config.apiClient), 0, signal);
		ConfigActionHandler writer = new ConfigActionHandler(config, 0);
		Function0 clockSource = ElapsedRealtimeSupplier.elapsedRealtimeSource;
		CoroutineScope configScope = config.scope;
		Intrinsics.checkNotNullParameter(configScope, "scope");
		this.scope = configScope;
		this.configGate = gate;
		this.sseRefresh = refresh;
		this.foregroundAction = runner;
		this.clock = clockSource;
		this.flagWriter = writer;
	}

	@Override
	public final void onStop(LifecycleOwner owner) {
		EventLogger.logEvent("config.background");
		this.flagWriter.invoke(Boolean.FALSE);
		Job current = this.job;
		if(current != null) {
			current.cancel(null);
		}

		// Cleared so the next onStart sees no job and launches a new one.
		this.job = null;
	}

	@Override
	public final void onStart(LifecycleOwner owner) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		EventLogger.logEvent("config.foreground");
		this.flagWriter.invoke(Boolean.TRUE);
		// The gate is read on every start, so a change to observeConfig takes effect at the next
		// onStart.
		if(((Boolean) this.configGate.invoke()).booleanValue()) {
			Job current = this.job;
			// A finished or cancelled job is replaced; while a job is active, a start launches
			// nothing.
			if(current == null || !current.isActive()) {
				// wasStarted is false only for the first launch by this observer and true for
				// every later one.
				boolean wasStarted = this.started;
				this.started = true;
				ObserveConfigLambda lambda = new ObserveConfigLambda(this, wasStarted, null);
				this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, lambda);
			}
		}
	}
}
