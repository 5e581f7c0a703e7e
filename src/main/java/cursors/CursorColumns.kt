package cursors

import android.database.Cursor

/** Column lookups on query results. */
object CursorColumns {

    /**
     * The index of column [name] in [cursor]. Also finds a column reported with back-ticks
     * (`name`), as some SQLite versions name it after the quoted expression; -1 when absent.
     */
    @JvmStatic
    fun indexOf(cursor: Cursor, name: String): Int {
        val index = cursor.getColumnIndex(name)
        return if (index >= 0) index else cursor.getColumnIndex("`$name`")
    }
}
