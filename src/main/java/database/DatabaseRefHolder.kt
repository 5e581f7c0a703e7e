package database

/**
 * Keeps the one [DatabaseWrapper] made for an open SQLiteDatabase, so that every caller of
 * app.util3.ViewUtils.getOrCreateDatabaseWrapper gets the same wrapper for the same database
 * instead of a new one each time.
 */
class DatabaseRefHolder(@JvmField var wrapper: DatabaseWrapper? = null)
