/*
 * Runs one of three share-related tasks, chosen by the kind code. Kind 0 handles the app going to
 * the background: it logs, marks the app as not foregrounded and records the first departure for
 * an active share attempt in memory and in the departure journal. It then always launches a
 * DepartureJournalJob. Kind 1 handles a home or task hint by moving a still-undeparted active
 * attempt to the hinted slot and launching a ShareHomeHintJob. Any other kind returns the device
 * boot count.
 */
package app.sysavia;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.belrovex.app.BelroVexApp;

import app.config.EventLogger;

import share.ShareRepository;

import storage.DepartureJournal;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ShareDepartureTask implements Function0 {
    public final int kind;
    public final BelroVexApp app;

    public ShareDepartureTask(BelroVexApp app, int kind) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final Object invoke() {
        long elapsedRealtime;
        String attemptId;
        Unit unit = Unit.INSTANCE;
        BelroVexApp app = this.app;
        switch (this.kind) {
            case 0:
                EventLogger.logEvent("app.background");
                app.dependencies().inForeground = false;
                elapsedRealtime = SystemClock.elapsedRealtime();
                ShareRepository shareRepository = app.dependencies().shareRepository;
                Pair[] departureFields = {new Pair("activeAttempt", shareRepository.activeAttempt), new Pair("previousDepartureMs", Long.valueOf(shareRepository.departureMs)), new Pair("callbackElapsedMs", Long.valueOf(elapsedRealtime))};
                EventLogger.logEvent("departure.journal", departureFields);
                // A departure is recorded only when an attempt is active and none is stored yet
                // (departureMs of zero or less), so repeated background events keep the first
                // timestamp.
                if (shareRepository.activeAttempt.length() != 0 && shareRepository.departureMs <= 0) {
                    // The in-memory timestamp is set before the journal write, so it stays
                    // recorded even if persisting fails below.
                    shareRepository.departureMs = elapsedRealtime;
                    try {
                        DepartureJournal departureJournal = shareRepository.journalStore;
                        String activeAttempt = shareRepository.activeAttempt;
                        Intrinsics.checkNotNullParameter(activeAttempt, "id");
                        SharedPreferences sharedPreferences = departureJournal.preferences;
                        // The journal is written once per attempt id
                        if (!Intrinsics.areEqual(sharedPreferences.getString("id", ""), activeAttempt)) {
                            // The id, elapsed time and boot count are stored together, and apply()
                            // writes them to disk asynchronously.
                            sharedPreferences.edit().putString("id", activeAttempt).putLong("elapsed", elapsedRealtime).putInt("boot", departureJournal.bootCount).apply();
                        }
                    } catch (Exception e) {
                        EventLogger.logError("departure.journal_failed", e);
                        Log.w("SysaVia", "Cannot persist share departure journal", e);
                    }
                }
                // This runs whether or not a departure was just recorded, and it gets the same
                // elapsedRealtime that was logged.
                BuildersKt.launch(app.dependencies().scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DepartureJournalJob(app, elapsedRealtime, null));
                break;
            case 1:
                ShareRepository repository = app.dependencies().shareRepository;
                Pair[] hintFields = {new Pair("activeAttempt", repository.activeAttempt), new Pair("departureMs", Long.valueOf(repository.departureMs))};
                EventLogger.logEvent("share.home_or_task_hint", hintFields);
                // Without a recorded departure, the active attempt moves to the hinted slot
                if (repository.activeAttempt.length() == 0 || repository.departureMs > 0) {
                    attemptId = null;
                } else {
                    String pendingAttempt = repository.activeAttempt;
                    repository.hintedAttempt = pendingAttempt;
                    // Clearing the active attempt means a later background event finds it empty
                    // and records no departure for this id.
                    repository.activeAttempt = "";
                    attemptId = pendingAttempt;
                }
                if (attemptId != null) {
                    BuildersKt.launch(app.dependencies().scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShareHomeHintJob(app, attemptId, null));
                    break;
                }
                break;
            default:
                // Returns an Integer rather than Unit, using -1 when the boot-count setting is
                // absent.
                return Integer.valueOf(Settings.Global.getInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, -1));
        }
        return unit;
    }
}
