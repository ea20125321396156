/*
 * One-argument function whose kind picks the action, each using the same AppDependencies: kind 0
 * writes a Boolean into foregroundFlow, kinds 1 and 2 build an OverviewViewModel and a
 * DetailsViewModel, and any other kind builds a PreferencesViewModel. SessionLifecycleObserver
 * uses kind 0 as its foreground flag writer.
 */
package app.config;

import kotlin.Unit;
import details.DetailsViewModel;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import overview.OverviewViewModel;
import preferences.PreferencesViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ConfigActionHandler implements Function1 {
	public final int kind;
	public final AppDependencies owner;

	public ConfigActionHandler(AppDependencies owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object invoke(Object argument) {
		switch(kind) {

			case 0:
				boolean value = ((Boolean) argument).booleanValue();
				// The argument must be a Boolean, because a null or other type fails on the cast or the
				// unboxing.
				owner.foregroundFlow.setValue(Boolean.valueOf(value));
				return Unit.INSTANCE;

			case 1:
				// The argument is the CreationExtras receiver of a view model initializer; it is
				// only checked for null, which throws, and is otherwise unused.
				Intrinsics.checkNotNullParameter((CreationExtras) argument, "$this$initializer");
				return new OverviewViewModel(owner);

			case 2:
				Intrinsics.checkNotNullParameter((CreationExtras) argument, "$this$initializer");
				return new DetailsViewModel(owner);

			default:
				Intrinsics.checkNotNullParameter((CreationExtras) argument, "$this$initializer");
				return new PreferencesViewModel(owner);

		}
	}
}
