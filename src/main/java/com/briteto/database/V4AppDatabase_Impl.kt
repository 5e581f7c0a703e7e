/*
 * Builds the open helper for a one-table database. On first open it creates signature_table and
 * room_master_table and stores the identity hash. On later opens RoomOpenHelper compares that
 * stored hash and validates the table's columns. Each open hands the connection to the
 * invalidation tracker before any registered callback runs; getAllSignature's LiveData relies on
 * that tracker. The DAO is created lazily and shared. clearAllTables empties the table, then
 * checkpoints and compacts the file.
 */
package com.briteto.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.room.RoomDatabase.Callback as DatabaseCallback

/**
 * What Room's compiler writes for [V4AppDatabase] (Room.databaseBuilder looks it up by this name):
 * the signature_table schema, its check on open, and the DAO.
 */
class V4AppDatabase_Impl : V4AppDatabase() {

    /**
     * Built on the first signatureDao call; concurrent first callers get the same instance.
     */
    private val _signatureDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SignatureDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate's 1 is the schema version this code creates and validates.
        val openCallback = RoomOpenHelper(
            config,
            object : RoomOpenHelper.Delegate(1) {
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    // Must match onValidateSchema column for column.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `signature_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_date_created` INTEGER NOT NULL, `_path` TEXT NOT NULL)")
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // The same identity hash is given to RoomOpenHelper below.
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
                }

                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `signature_table`")
                    // mCallbacks is null when none were registered; otherwise each callback hears
                    // of the drop after signature_table is gone.
                    mCallbacks?.forEach { it.onDestructiveMigration(db) }
                }

                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Reached only for a newly created file, after the tables above exist.
                    mCallbacks?.forEach { (it as DatabaseCallback).onCreate(db) }
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    // Set before the tracker and the callbacks run, so both see the open database.
                    mDatabase = db
                    // Installs change tracking for signature_table on this connection.
                    internalInitInvalidationTracker(db)
                    mCallbacks?.forEach { (it as DatabaseCallback).onOpen(db) }
                }

                override fun onPreMigrate(db: SupportSQLiteDatabase) {
                    dropFtsSyncTriggers(db)
                }

                // No work is needed after a migration.
                override fun onPostMigrate(db: SupportSQLiteDatabase) {
                }

                override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    val columns = HashMap<String, TableInfo.Column>(3)
                    // Arguments: name, SQL type, NOT NULL, position in the primary key (1 for id,
                    // 0 for columns outside it), default value, origin.
                    columns["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                    columns["_date_created"] = TableInfo.Column("_date_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                    columns["_path"] = TableInfo.Column("_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                    // No foreign keys and no indices are expected, so both sets are empty.
                    val expected = TableInfo("signature_table", columns, HashSet(0), HashSet(0))
                    val existing = TableInfo.read(db, "signature_table")
                    // TableInfo equality covers columns, foreign keys and indices, so a column
                    // that lacks NOT NULL in the file fails here. RoomOpenHelper does not open the
                    // database on a false result.
                    if (expected != existing) {
                        return RoomOpenHelper.ValidationResult(false, "signature_table(com.briteto.pdfreader.pdfviewer.v4.database.Signature).\n Expected:\n$expected\n Found:\n$existing")
                    }
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            },
            IDENTITY_HASH,
            LEGACY_HASH,
        )
        // A null config.name makes the helper open an in-memory database instead of a file.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, openCallback, false, false)
        // Uses the factory chosen on the database builder.
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * No shadow tables and no views, so only signature_table is tracked.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), "signature_table")

    override fun clearAllTables() {
        // Throws when called on the main thread.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // Begun through RoomDatabase rather than on db directly, so Room's own transaction
            // handling applies.
            beginTransaction()
            db.execSQL("DELETE FROM `signature_table`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // Runs even if the delete fails: the checkpoint moves the WAL into the main file, and
            // VACUUM runs only outside a transaction because SQLite refuses it inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) db.execSQL("VACUUM")
        }
    }

    /**
     * No automatic migrations exist.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = listOf()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    /**
     * The DAO needs no type converters.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        hashMapOf(SignatureDao::class.java to emptyList())

    override fun signatureDao(): SignatureDao = _signatureDao

    private companion object {
        /** MD5 of the CREATE TABLE statement above; it changes with the schema. */
        const val IDENTITY_HASH = "ab67463c306a6fbef638d793deb9887d"
        /**
         * Holds the same value as IDENTITY_HASH; RoomOpenHelper accepts either one as a match for
         * the stored hash.
         */
        const val LEGACY_HASH = "ab67463c306a6fbef638d793deb9887d"
    }
}
