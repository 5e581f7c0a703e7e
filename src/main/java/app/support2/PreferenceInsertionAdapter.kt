package app.support2

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.impl.model.Preference

/**
 * Inserts rows into the work database, told apart by [kind]. Kind 1 writes a [Preference]
 * (key and long value), replacing the row of the same key.
 */
class PreferenceInsertionAdapter(db: RoomDatabase, @JvmField val kind: Int) : EntityInsertionAdapter<Preference>(db) {

    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)"
    }

    /** Binds the key and the value; a null value is stored as NULL. */
    override fun bind(statement: SupportSQLiteStatement, entity: Preference) {
        statement.bindString(1, entity.key)
        val value = entity.value
        if (value == null) {
            statement.bindNull(2)
        } else {
            statement.bindLong(2, value)
        }
    }
}
