package share

import app.config.AppDependencies
import storage.DepartureJournal

/** The share attempt in progress and its departure, as the lifecycle callbacks see them. */
class ShareRepository(private val container: AppDependencies) {
    /** "" when no attempt is active. */
    @JvmField var activeAttempt = ""
    /** Elapsed realtime of the departure; 0 or less when none is recorded. */
    @JvmField var departureMs = 0L
    @JvmField var hintedAttempt = ""
    @JvmField val journalStore = DepartureJournal(container.context)
}
