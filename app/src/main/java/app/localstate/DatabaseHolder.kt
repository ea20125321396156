package app.localstate

import android.content.Context
import androidx.room.Room
import com.belrovex.app.data.db.AppDatabase

/** The local-state database and its single row. */
class DatabaseHolder(context: Context) {
    @JvmField val appDatabase: AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "local_state.db").build()
}
