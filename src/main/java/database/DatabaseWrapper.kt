package database

import android.database.sqlite.SQLiteDatabase

/**
 * The wrapper app.util3.ViewUtils.getOrCreateDatabaseWrapper hands out for an open
 * [SQLiteDatabase]; it tells whether it still stands for a given database by comparing [database].
 */
class DatabaseWrapper(@JvmField val database: SQLiteDatabase)
