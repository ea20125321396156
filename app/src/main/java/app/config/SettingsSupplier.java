/*
 * Returns an AppDependencies value by kind: observeConfig for 0, currentConfig for 1, otherwise a
 * new Compose state seeded with initialState whose writes of an equal value notify no readers.
 */
package app.config;

import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.SnapshotStateKt;

public final class SettingsSupplier implements Function0 {
	public final int kind;
	public final AppDependencies owner;

	public SettingsSupplier(AppDependencies owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object invoke() {
		switch(kind) {

			case 0:
				return owner.observeConfig;

			case 1:
				return owner.currentConfig;

			default:
				return SnapshotStateKt.mutableStateOf(owner.initialState, SnapshotStateKt.structuralEqualityPolicy());

		}
	}
}
