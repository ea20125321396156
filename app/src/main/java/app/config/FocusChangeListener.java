/*
 * Logs a "window.focus" event each time the window focus changes, naming the activity by its
 * simple class name and whether the window now has focus.
 */
package app.config;

import android.app.Activity;
import android.view.ViewTreeObserver;

import kotlin.Pair;

public final class FocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {
	public final Activity activity;

	public FocusChangeListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		Pair[] fields = new Pair[2];
		fields[0] = new Pair("activity", this.activity.getClass().getSimpleName());
		fields[1] = new Pair("focused", Boolean.valueOf(hasFocus));
		EventLogger.logEvent("window.focus", fields);
	}
}
