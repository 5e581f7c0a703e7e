package app.support2

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.impl.model.Dependency

/**
 * Room insertion adapter for WorkManager's `Dependency` table: one row says that the work
 * `work_spec_id` waits for `prerequisite_id`. [kind] 0 is that table; an existing row is kept
 * (INSERT OR IGNORE), so recording the same dependency twice is harmless.
 */
class EntityAdapter(database: RoomDatabase, @JvmField val kind: Int) :
    EntityInsertionAdapter<Dependency>(database) {

    override fun createQuery(): String =
        "INSERT OR IGNORE INTO `Dependency` (`work_spec_id`,`prerequisite_id`) VALUES (?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: Dependency) {
        statement.bindString(1, entity.workSpecId)
        statement.bindString(2, entity.prerequisiteId)
    }
}
