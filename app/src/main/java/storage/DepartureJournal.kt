package storage

import android.content.Context
import android.content.SharedPreferences
import app.sysavia.ShareDepartureTask
import com.belrovex.app.BelroVexApp

/** Keeps the departure of a share attempt across process death within one boot. */
class DepartureJournal(app: BelroVexApp) {
    @JvmField val preferences: SharedPreferences = app.getSharedPreferences("departure_journal", Context.MODE_PRIVATE)
    /** The system boot count, read once (-1 where the setting is absent). */
    @JvmField val bootCount: Int = ShareDepartureTask(app, 2).invoke() as Int

    /** The journalled departure as (attempt id, elapsed realtime); null when none was written in this boot. */
    fun read(): Pair<String, Long>? {
        val id = preferences.getString("id", "").orEmpty()
        return if (id.isEmpty() || preferences.getInt("boot", bootCount - 1) != bootCount) null else id to preferences.getLong("elapsed", 0)
    }
}
