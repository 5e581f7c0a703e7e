/*
 * Implements the Room database declared by ConvertDatabase, which holds a single convert_spec
 * table of conversion records keyed by uuid. createOpenHelper gives Room a RoomOpenHelper whose
 * delegate creates the table and, on open, checks that the table on disk matches the expected
 * columns. The delegate also forwards create, open and destructive-migration events to the
 * registered callbacks. The invalidation tracker watches only convert_spec. The DAO is created on
 * first use and shared from then on.
 */
package com.synedor.documentreader.wordoffice.convert.room

import androidx.annotation.NonNull
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import com.synedor.documentreader.wordoffice.convert.room.dao.ConvertSpecDao
import com.synedor.documentreader.wordoffice.convert.room.dao.ConvertSpecDao_Impl
import androidx.room.RoomDatabase.Callback
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteOpenHelper as FrameworkOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("UNCHECKED_CAST")
class ConvertDatabase_Impl : ConvertDatabase() {

    /**
     * SYNCHRONIZED makes concurrent first calls to convertSpecDao receive one shared instance.
     */
    private val _convertSpecDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ConvertSpecDao_Impl(this)
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) sets schema version 1. The two strings after the delegate are compared with
        // the identity stored in room_master_table when the database opens.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(
            config,
            object : RoomOpenHelper.Delegate(1) {
                @Suppress("UNCHECKED_CAST")
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Runs only when the database file is first created, after createAllTables, so
                    // callbacks see the new empty table.
                    mCallbacks?.let { callbacks ->
                        for (i in callbacks.indices) {
                            (callbacks[i] as Callback).onCreate(db)
                        }
                    }
                }

                @Suppress("UNCHECKED_CAST")
                override fun onOpen(db: SupportSQLiteDatabase) {
                    // mDatabase and the invalidation tracker are set up before user callbacks run,
                    // so any writes made in onOpen are already tracked.
                    mDatabase = db
                    internalInitInvalidationTracker(db)
                    this@ConvertDatabase_Impl.mCallbacks?.let { callbacks ->
                        for (i in callbacks.indices) {
                            (callbacks[i] as Callback).onOpen(db)
                        }
                    }
                }

                public override fun createAllTables(db: SupportSQLiteDatabase) {
                    // Column names, types and nullability here must match the Column entries in
                    // onValidateSchema exactly, or a database created by this statement fails
                    // validation on open.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `convert_spec` (`uuid` TEXT NOT NULL, `state` TEXT NOT NULL, `uri` TEXT, `fileNameInput` TEXT, `fileNameOutPut` TEXT, `pathConverted` TEXT, `convertType` TEXT, `convertTimeout` INTEGER NOT NULL, `createAt` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `status` TEXT, PRIMARY KEY(`uuid`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // The fixed row with id 42 stores the identity string that RoomOpenHelper
                    // reads back on later opens. It equals the first hash passed to the
                    // constructor.
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2818d0a1e1dcf0d457d2a0aeff806f38')")
                }

                public override fun dropAllTables(db: SupportSQLiteDatabase) {
                    // Used for destructive migration: the table is dropped and every registered
                    // callback gets onDestructiveMigration.
                    db.execSQL("DROP TABLE IF EXISTS `convert_spec`")
                    mCallbacks?.let { callbacks ->
                        for (i in callbacks.indices) {
                            (callbacks[i] as Callback).onDestructiveMigration(db)
                        }
                    }
                }

                public override fun onPreMigrate(db: SupportSQLiteDatabase) {
                    // Runs before any migration step, so triggers left by full-text tables cannot
                    // interfere with it.
                    dropFtsSyncTriggers(db)
                }

                public override fun onPostMigrate(db: SupportSQLiteDatabase) {
                }

                public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    val _columnsConvertSpec: HashMap<String, Column> = HashMap(11)
                    // The Column arguments are name, SQL type, not-null flag, primary-key
                    // position, default value and origin. uuid is the only column with a nonzero
                    // primary-key position.
                    _columnsConvertSpec["uuid"] = Column("uuid", "TEXT", true, 1, null, 1)
                    _columnsConvertSpec["state"] = Column("state", "TEXT", true, 0, null, 1)
                    _columnsConvertSpec["uri"] = Column("uri", "TEXT", false, 0, null, 1)
                    _columnsConvertSpec["fileNameInput"] = Column("fileNameInput", "TEXT", false, 0, null, 1)
                    _columnsConvertSpec["fileNameOutPut"] = Column("fileNameOutPut", "TEXT", false, 0, null, 1)
                    _columnsConvertSpec["pathConverted"] = Column("pathConverted", "TEXT", false, 0, null, 1)
                    _columnsConvertSpec["convertType"] = Column("convertType", "TEXT", false, 0, null, 1)
                    // convertTimeout, createAt and progress are the only INTEGER columns, and all
                    // are NOT NULL, as in the CREATE statement.
                    _columnsConvertSpec["convertTimeout"] = Column("convertTimeout", "INTEGER", true, 0, null, 1)
                    _columnsConvertSpec["createAt"] = Column("createAt", "INTEGER", true, 0, null, 1)
                    _columnsConvertSpec["progress"] = Column("progress", "INTEGER", true, 0, null, 1)
                    _columnsConvertSpec["status"] = Column("status", "TEXT", false, 0, null, 1)
                    // No foreign keys or indices are expected. Because these sets are non-null, an
                    // undeclared index on disk also counts as a mismatch.
                    val _foreignKeysConvertSpec: HashSet<Nothing> = HashSet(0)
                    val _indicesConvertSpec: HashSet<Nothing> = HashSet(0)
                    val _infoConvertSpec: TableInfo = TableInfo("convert_spec", _columnsConvertSpec, _foreignKeysConvertSpec, _indicesConvertSpec)
                    val _existingConvertSpec: TableInfo = TableInfo.read(db, "convert_spec")
                    // Any difference returns a failed result that carries both table descriptions,
                    // which RoomOpenHelper reports as an error when opening.
                    if (!_infoConvertSpec.equals(_existingConvertSpec)) {
                        return RoomOpenHelper.ValidationResult(false, "convert_spec(com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec).\n Expected:\n" + _infoConvertSpec + "\n Found:\n" + _existingConvertSpec)
                    }
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            },
            "2818d0a1e1dcf0d457d2a0aeff806f38",
            "acf37673576cd857ab19e142772fbc66"
        )
        // The opened database uses the name and helper factory from Room's configuration, with
        // this RoomOpenHelper as its callback.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    public override fun createInvalidationTracker(): InvalidationTracker {
        // There are no shadow tables or views, so only writes to convert_spec notify observers.
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "convert_spec"
        )
    }

    public override fun clearAllTables() {
        // Must run off the main thread. The delete runs in a transaction, so either all rows go or
        // none do.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = (super.openHelper as FrameworkOpenHelper).writableDatabase
        try {
            super.beginTransaction()
            _db.execSQL("DELETE FROM `convert_spec`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // After the transaction ends, a full WAL checkpoint and then VACUUM shrink the file.
            // VACUUM is skipped while an outer transaction is still open, because SQLite cannot
            // vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * No auto-migrations are declared, so the required spec set below is empty as well.
     */
    public override fun getAutoMigrations(@NonNull autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =listOf()

    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoSpecsSet
    }

    public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        // Maps the DAO to the type converter classes its implementation reports needing, which
        // Room checks against the converters configured for this database.
        _typeConvertersMap[ConvertSpecDao::class.java] = ConvertSpecDao_Impl.getRequiredConverters()
        return _typeConvertersMap
    }

    /**
     * Every call returns the same lazily created DAO instance.
     */
    public override fun convertSpecDao(): ConvertSpecDao = _convertSpecDao
}
