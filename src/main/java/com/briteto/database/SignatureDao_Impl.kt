/*
 * Runs the three signature_table operations against the given RoomDatabase. An insert binds the
 * entity into a prepared INSERT inside a transaction. A delete borrows the one pooled DELETE
 * statement, binds the path, runs it in a transaction and returns it. The list query is wrapped in
 * LiveData from the database's invalidation tracker, so it runs again after each change to
 * signature_table. Both writes first check that no suspending transaction is open, so they are
 * only for blocking callers.
 */
package com.briteto.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.briteto.pdfreader.pdfviewer.v4.database.Signature
import java.util.concurrent.Callable

/** What Room's compiler writes for [SignatureDao]: its SQL, bound with parameters. */
class SignatureDao_Impl(private val db: RoomDatabase) : SignatureDao {

    /**
     * The adapter compiles the INSERT from createQuery and calls bind once for each entity it
     * writes.
     */
    private val insertAdapter = object : EntityInsertionAdapter<Signature>(db) {
        // id 0 binds as given; AUTOINCREMENT hands out the next key only for NULL, so 0 is sent
        // as NULL, as Room does for an autoGenerate key.
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `signature_table` (`id`,`_date_created`,`_path`) VALUES (nullif(?, 0),?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: Signature) {
            // Parameters are 1-based and follow the column list of the INSERT: 1 is id, 2 the
            // creation time, 3 the path.
            statement.bindLong(1, entity.id.toLong())
            statement.bindLong(2, entity.dateCreated)
            statement.bindString(3, entity.path)
        }
    }

    /**
     * A single compiled statement reused across calls: each acquire must be paired with a release,
     * as deleteByPath does in its finally block.
     */
    private val deleteByPathStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery(): String = "DELETE FROM signature_table WHERE _path = ?"
    }

    override fun insert(signature: Signature) {
        // Room throws here if a suspending transaction is active, because this blocking write
        // would not take part in it.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // With INSERT OR ABORT, a non-zero id that already exists throws here, so the commit
            // below is skipped.
            insertAdapter.insert(signature)
            db.setTransactionSuccessful()
        } finally {
            // Commits only if setTransactionSuccessful ran; a throw from the insert rolls back,
            // leaving the table unchanged.
            db.endTransaction()
        }
    }

    override fun deleteByPath(path: String) {
        db.assertNotSuspendingTransaction()
        // Taken before the transaction and released in the finally block after it ends, so the
        // statement returns to the pool even when the delete throws.
        val stmt = deleteByPathStatement.acquire()
        stmt.bindString(1, path)
        db.beginTransaction()
        try {
            // Removes every row with exactly this path; no match deletes nothing and is not an
            // error.
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            deleteByPathStatement.release(stmt)
        }
    }

    override fun getAllSignature(): LiveData<List<Signature>> {
        // No bound parameters, hence 0. Rows with the same _date_created are ordered by higher id
        // first, e.g. ids 5 and 3 at one timestamp come out 5, 3.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM signature_table ORDER BY _date_created DESC, id DESC", 0)
        // The false means the callable runs without a wrapping transaction; the tracker runs it
        // again after signature_table is invalidated.
        return db.invalidationTracker.createLiveData(arrayOf("signature_table"), false, object : Callable<List<Signature>?> {
            override fun call(): List<Signature> {
                val cursor = query(db, statement, false)
                try {
                    // The column positions are resolved by name on each run, and a missing column
                    // throws.
                    val idIndex = getColumnIndexOrThrow(cursor, "id")
                    val dateIndex = getColumnIndexOrThrow(cursor, "_date_created")
                    val pathIndex = getColumnIndexOrThrow(cursor, "_path")
                    // Sized to the row count; an empty table gives an empty list, not null.
                    val result = ArrayList<Signature>(cursor.count)
                    while (cursor.moveToNext()) {
                        result.add(Signature().apply {
                            id = cursor.getInt(idIndex)
                            dateCreated = cursor.getLong(dateIndex)
                            path = cursor.getString(pathIndex)
                        })
                    }
                    return result
                } finally {
                    // Closed even when reading a row throws.
                    cursor.close()
                }
            }

            // The pooled query goes back when the LiveData, and with it this callable, is collected.
            protected fun finalize() {
                statement.release()
            }
        })
    }
}
