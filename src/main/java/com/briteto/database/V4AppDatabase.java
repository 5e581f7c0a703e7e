package com.briteto.database;

import androidx.room.RoomDatabase;

/**
 * Abstract RoomDatabase subclass. No DAO accessors are declared in this class.
 */
public abstract class V4AppDatabase extends RoomDatabase {
}
