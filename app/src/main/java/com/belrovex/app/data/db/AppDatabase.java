package com.belrovex.app.data.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.localstate.LocalStateEntity;

/** The app's Room database: one table holding the local-state row. */
@Database(entities = {LocalStateEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
}
