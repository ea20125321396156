/*
 * Runs a Function0 on a thread. Kind 0 treats it as a diagnostic storage step: after it succeeds,
 * an upload is signalled on EventLogger.eventChannel, and if it throws, a warning naming only the
 * exception class is logged. Other kinds run the task with no catch.
 */
package app.config;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DiagnosticsRunnable implements Runnable {
    public final Function0 task;
    public final int kind;

    public DiagnosticsRunnable(Function0 task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Function0 action = this.task;
                try {
                    action.invoke();
                    // Inside the try after invoke, so the signal is sent only when storage
                    // completed.
                    EventSignals.signalUpload(EventLogger.eventChannel);
                }
                catch (Exception exception) {
                    Log.w("ShareDiagnostics", "Diagnostic storage failed: " + exception.getClass().getSimpleName());
                }
                break;
            }
            default: {
                this.task.invoke();
            }
        }
    }
}
