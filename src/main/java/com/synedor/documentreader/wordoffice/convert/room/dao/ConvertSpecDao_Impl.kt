/*
 * Maps ConvertSpec objects to rows of the convert_spec SQLite table through Room and implements
 * ConvertSpecDao. The constructor builds one insert, one update and two delete statements, and
 * every call reuses them. Each write method wraps one statement in its own transaction and blocks
 * the calling thread. Reads copy each row into a fresh ConvertSpec column by column, and the
 * converter pairs at the end of the class turn the three enum columns back from their stored
 * names. getAllConvert returns LiveData that Room reruns when convert_spec changes, so writes made
 * here refresh its observers.
 */
package com.synedor.documentreader.wordoffice.convert.room.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.WorkInfo
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec.Status
import com.synedor.documentreader.wordoffice.convert.task.ConvertType
import java.util.concurrent.Callable

/**
 * Every statement and query below runs on the database passed in, so they all share its
 * connections, transactions and invalidation tracker.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class ConvertSpecDao_Impl(
  __db: RoomDatabase,
) : ConvertSpecDao {
  /**
   * Set once in init and used for every query, transaction and assertion in the class.
   */
  private val __db: RoomDatabase

  /**
   * Writes a whole entity with INSERT OR REPLACE, so a row that clashes on a unique or primary key
   * constraint is removed and the new row is stored in its place instead of the insert failing.
   */
  private val __insertionAdapterOfConvertSpec: EntityInsertionAdapter<ConvertSpec>

  /**
   * Deletes the row matching the uuid of a passed entity and backs delete(ConvertSpec).
   */
  private val __deletionAdapterOfConvertSpec: EntityDeletionOrUpdateAdapter<ConvertSpec>

  /**
   * Rewrites all eleven columns of the row whose uuid equals the entity's uuid.
   */
  private val __updateAdapterOfConvertSpec: EntityDeletionOrUpdateAdapter<ConvertSpec>

  /**
   * Backs delete(uuid). acquire lends out this statement and release hands it back, so calls reuse
   * it.
   */
  private val __preparedStmtOfDelete: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfConvertSpec = object : EntityInsertionAdapter<ConvertSpec>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `convert_spec` (`uuid`,`state`,`uri`,`fileNameInput`,`fileNameOutPut`,`pathConverted`,`convertType`,`convertTimeout`,`createAt`,`progress`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the eleven placeholders in the column order of the INSERT text. Nullable text fields
      // become SQL NULL, and each enum field is stored as its constant name: a convertType of
      // DOC_TO_PDF is stored as the text DOC_TO_PDF.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ConvertSpec) {
        if (entity.getUuid() == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.getUuid())
        }
        if (entity.getState() == null) {
          statement.bindNull(2)
        } else {
          // The converter returns null only for null input, which the check above rules out, so
          // this !! cannot throw.
          statement.bindString(2, __State_enumToString(entity.getState())!!)
        }
        if (entity.getUri() == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.getUri())
        }
        if (entity.getFileNameInput() == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.getFileNameInput())
        }
        if (entity.getFileNameOutPut() == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.getFileNameOutPut())
        }
        if (entity.getPathConverted() == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.getPathConverted())
        }
        if (entity.getConvertType() == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, __ConvertType_enumToString(entity.getConvertType())!!)
        }
        // The three numeric fields are bound with no null check. progress is widened from Int to
        // Long because the statement binds integers only as Long.
        statement.bindLong(8, entity.getConvertTimeout())
        statement.bindLong(9, entity.getCreateAt())
        statement.bindLong(10, entity.getProgress().toLong())
        if (entity.getStatus() == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, __Status_enumToString(entity.getStatus())!!)
        }
      }
    }
    this.__deletionAdapterOfConvertSpec = object : EntityDeletionOrUpdateAdapter<ConvertSpec>(__db) {
      protected override fun createQuery(): String = "DELETE FROM `convert_spec` WHERE `uuid` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: ConvertSpec) {
        if (entity.getUuid() == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.getUuid())
        }
      }
    }
    this.__updateAdapterOfConvertSpec = object : EntityDeletionOrUpdateAdapter<ConvertSpec>(__db) {
      // UPDATE OR REPLACE means that if the new values clash with another row on a unique
      // constraint, that other row is deleted instead of the update failing.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `convert_spec` SET `uuid` = ?,`state` = ?,`uri` = ?,`fileNameInput` = ?,`fileNameOutPut` = ?,`pathConverted` = ?,`convertType` = ?,`convertTimeout` = ?,`createAt` = ?,`progress` = ?,`status` = ? WHERE `uuid` = ?"

      // Places 1 to 11 take the same values as the insert binding, so setting uuid writes back the
      // value it already has.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ConvertSpec) {
        if (entity.getUuid() == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.getUuid())
        }
        if (entity.getState() == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, __State_enumToString(entity.getState())!!)
        }
        if (entity.getUri() == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.getUri())
        }
        if (entity.getFileNameInput() == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.getFileNameInput())
        }
        if (entity.getFileNameOutPut() == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.getFileNameOutPut())
        }
        if (entity.getPathConverted() == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.getPathConverted())
        }
        if (entity.getConvertType() == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, __ConvertType_enumToString(entity.getConvertType())!!)
        }
        statement.bindLong(8, entity.getConvertTimeout())
        statement.bindLong(9, entity.getCreateAt())
        statement.bindLong(10, entity.getProgress().toLong())
        if (entity.getStatus() == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, __Status_enumToString(entity.getStatus())!!)
        }
        // The uuid is bound a second time for the WHERE clause. If no row has this uuid, the
        // update changes nothing and raises no error.
        if (entity.getUuid() == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, entity.getUuid())
        }
      }
    }
    // Performs the same delete as the deletion adapter, but is driven by a bare uuid string
    // instead of an entity.
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      protected override fun createQuery(): String = "DELETE FROM convert_spec WHERE uuid = ?"
    }
  }

  /**
   * Returns every row, newest createAt first. The query is acquired once and is not released after
   * each run, because the LiveData calls the callable again on every invalidation of convert_spec
   * and needs the same query each time.
   */
  public override fun getAllConvert(): LiveData<List<ConvertSpec>> {
    val _sql: String = "SELECT * FROM convert_spec ORDER BY createAt DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    // false keeps the recompute outside a transaction. Room runs call on its query executor while
    // the LiveData is active, not on the caller's thread.
    return __db.invalidationTracker.createLiveData(arrayOf("convert_spec"), false,
        object : Callable<List<ConvertSpec>?> {
      // The pooled query is released only once this callable is garbage collected.
      protected fun finalize() {
        _statement.release()
      }

      public override fun call(): MutableList<ConvertSpec> {
        // The cursor is closed in finally even if a row fails to map, so a bad row does not leak
        // it.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
          // Indices are looked up by name because the query selects *, so the mapping does not
          // depend on column order. A missing column throws IllegalArgumentException.
          val _cursorIndexOfUuid: Int = getColumnIndexOrThrow(_cursor, "uuid")
          val _cursorIndexOfState: Int = getColumnIndexOrThrow(_cursor, "state")
          val _cursorIndexOfUri: Int = getColumnIndexOrThrow(_cursor, "uri")
          val _cursorIndexOfFileNameInput: Int = getColumnIndexOrThrow(_cursor, "fileNameInput")
          val _cursorIndexOfFileNameOutPut: Int = getColumnIndexOrThrow(_cursor, "fileNameOutPut")
          val _cursorIndexOfPathConverted: Int = getColumnIndexOrThrow(_cursor, "pathConverted")
          val _cursorIndexOfConvertType: Int = getColumnIndexOrThrow(_cursor, "convertType")
          val _cursorIndexOfConvertTimeout: Int = getColumnIndexOrThrow(_cursor, "convertTimeout")
          val _cursorIndexOfCreateAt: Int = getColumnIndexOrThrow(_cursor, "createAt")
          val _cursorIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          // Sizing the list to the row count keeps it from growing while it fills.
          val _result: MutableList<ConvertSpec> = ArrayList<ConvertSpec>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ConvertSpec
            _item = ConvertSpec()
            val _tmpUuid: String?
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid)
            }
            // uuid is forced non-null. A row with a NULL uuid makes this throw
            // NullPointerException, and the whole list fails to load.
            _item.setUuid(_tmpUuid!!)
            val _tmpState: WorkInfo.State?
            _tmpState =
                    __State_stringToEnum(_cursor.getString(_cursorIndexOfState))
            // state is read with no isNull check. For a NULL column, getString returns null, the
            // converter passes it through and the !! throws. Unknown text throws
            // IllegalArgumentException inside the converter.
            _item.setState(_tmpState!!)
            val _tmpUri: String?
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri)
            }
            _item.setUri(_tmpUri)
            val _tmpFileNameInput: String?
            if (_cursor.isNull(_cursorIndexOfFileNameInput)) {
              _tmpFileNameInput = null
            } else {
              _tmpFileNameInput = _cursor.getString(_cursorIndexOfFileNameInput)
            }
            _item.setFileNameInput(_tmpFileNameInput)
            val _tmpFileNameOutPut: String?
            if (_cursor.isNull(_cursorIndexOfFileNameOutPut)) {
              _tmpFileNameOutPut = null
            } else {
              _tmpFileNameOutPut = _cursor.getString(_cursorIndexOfFileNameOutPut)
            }
            _item.setFileNameOutPut(_tmpFileNameOutPut)
            val _tmpPathConverted: String?
            if (_cursor.isNull(_cursorIndexOfPathConverted)) {
              _tmpPathConverted = null
            } else {
              _tmpPathConverted = _cursor.getString(_cursorIndexOfPathConverted)
            }
            _item.setPathConverted(_tmpPathConverted)
            val _tmpConvertType: ConvertType?
            _tmpConvertType =
                    __ConvertType_stringToEnum(_cursor.getString(_cursorIndexOfConvertType))
            // convertType and status carry no !!, so NULL in those columns leaves the field null
            // on the item.
            _item.setConvertType(_tmpConvertType)
            val _tmpConvertTimeout: Long
            // Integer columns are read with no NULL check, so a NULL there comes back from the
            // cursor as 0.
            _tmpConvertTimeout = _cursor.getLong(_cursorIndexOfConvertTimeout)
            _item.setConvertTimeout(_tmpConvertTimeout)
            val _tmpCreateAt: Long
            _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt)
            _item.setCreateAt(_tmpCreateAt)
            val _tmpProgress: Int
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress)
            _item.setProgress(_tmpProgress)
            val _tmpStatus: Status?
            _tmpStatus = __Status_stringToEnum(_cursor.getString(_cursorIndexOfStatus))
            _item.setStatus(_tmpStatus)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
        }
      }
    })
  }

  /**
   * Blocking lookup of one row by uuid. It returns null when no row matches. It also returns null
   * when uuid is null, because the bound NULL makes uuid = ? never true in SQL.
   */
  public override fun findByUuid(uuid: String?): ConvertSpec? {
    val _sql: String = "SELECT * FROM convert_spec WHERE uuid = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    // Fails fast if called inside a suspending Room transaction, since this method blocks the
    // thread.
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfUuid: Int = getColumnIndexOrThrow(_cursor, "uuid")
      val _cursorIndexOfState: Int = getColumnIndexOrThrow(_cursor, "state")
      val _cursorIndexOfUri: Int = getColumnIndexOrThrow(_cursor, "uri")
      val _cursorIndexOfFileNameInput: Int = getColumnIndexOrThrow(_cursor, "fileNameInput")
      val _cursorIndexOfFileNameOutPut: Int = getColumnIndexOrThrow(_cursor, "fileNameOutPut")
      val _cursorIndexOfPathConverted: Int = getColumnIndexOrThrow(_cursor, "pathConverted")
      val _cursorIndexOfConvertType: Int = getColumnIndexOrThrow(_cursor, "convertType")
      val _cursorIndexOfConvertTimeout: Int = getColumnIndexOrThrow(_cursor, "convertTimeout")
      val _cursorIndexOfCreateAt: Int = getColumnIndexOrThrow(_cursor, "createAt")
      val _cursorIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
      val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _result: ConvertSpec?
      if (_cursor.moveToFirst()) {
        _result = ConvertSpec()
        val _tmpUuid: String?
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid)
        }
        // Same rule as in the list query: a NULL uuid or state in the matched row throws here
        // instead of returning a partial object.
        _result.setUuid(_tmpUuid!!)
        val _tmpState: WorkInfo.State?
        _tmpState = __State_stringToEnum(_cursor.getString(_cursorIndexOfState))
        _result.setState(_tmpState!!)
        val _tmpUri: String?
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri)
        }
        _result.setUri(_tmpUri)
        val _tmpFileNameInput: String?
        if (_cursor.isNull(_cursorIndexOfFileNameInput)) {
          _tmpFileNameInput = null
        } else {
          _tmpFileNameInput = _cursor.getString(_cursorIndexOfFileNameInput)
        }
        _result.setFileNameInput(_tmpFileNameInput)
        val _tmpFileNameOutPut: String?
        if (_cursor.isNull(_cursorIndexOfFileNameOutPut)) {
          _tmpFileNameOutPut = null
        } else {
          _tmpFileNameOutPut = _cursor.getString(_cursorIndexOfFileNameOutPut)
        }
        _result.setFileNameOutPut(_tmpFileNameOutPut)
        val _tmpPathConverted: String?
        if (_cursor.isNull(_cursorIndexOfPathConverted)) {
          _tmpPathConverted = null
        } else {
          _tmpPathConverted = _cursor.getString(_cursorIndexOfPathConverted)
        }
        _result.setPathConverted(_tmpPathConverted)
        val _tmpConvertType: ConvertType?
        _tmpConvertType = __ConvertType_stringToEnum(_cursor.getString(_cursorIndexOfConvertType))
        _result.setConvertType(_tmpConvertType)
        val _tmpConvertTimeout: Long
        _tmpConvertTimeout = _cursor.getLong(_cursorIndexOfConvertTimeout)
        _result.setConvertTimeout(_tmpConvertTimeout)
        val _tmpCreateAt: Long
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt)
        _result.setCreateAt(_tmpCreateAt)
        val _tmpProgress: Int
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress)
        _result.setProgress(_tmpProgress)
        val _tmpStatus: Status?
        _tmpStatus = __Status_stringToEnum(_cursor.getString(_cursorIndexOfStatus))
        _result.setStatus(_tmpStatus)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      // Unlike the LiveData query, this one-shot query goes back to the pool as soon as the cursor
      // closes.
      _statement.release()
    }
  }

  /**
   * Returns the one row in the given state with the smallest createAt, or null if there is none.
   */
  public override fun findOldestByState(state: WorkInfo.State?): ConvertSpec? {
    // If two rows share the smallest createAt, LIMIT 1 keeps one of them, and the query fixes no
    // order between them.
    val _sql: String = "SELECT * FROM convert_spec WHERE state = ? ORDER BY createAt ASC LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // States are compared by name, so ENQUEUED matches rows whose state column holds ENQUEUED. A
    // null state binds NULL, matches nothing, and the method returns null.
    val _tmp: String? = __State_enumToString(state)
    if (_tmp == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, _tmp)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfUuid: Int = getColumnIndexOrThrow(_cursor, "uuid")
      val _cursorIndexOfState: Int = getColumnIndexOrThrow(_cursor, "state")
      val _cursorIndexOfUri: Int = getColumnIndexOrThrow(_cursor, "uri")
      val _cursorIndexOfFileNameInput: Int = getColumnIndexOrThrow(_cursor, "fileNameInput")
      val _cursorIndexOfFileNameOutPut: Int = getColumnIndexOrThrow(_cursor, "fileNameOutPut")
      val _cursorIndexOfPathConverted: Int = getColumnIndexOrThrow(_cursor, "pathConverted")
      val _cursorIndexOfConvertType: Int = getColumnIndexOrThrow(_cursor, "convertType")
      val _cursorIndexOfConvertTimeout: Int = getColumnIndexOrThrow(_cursor, "convertTimeout")
      val _cursorIndexOfCreateAt: Int = getColumnIndexOrThrow(_cursor, "createAt")
      val _cursorIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
      val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _result: ConvertSpec?
      if (_cursor.moveToFirst()) {
        _result = ConvertSpec()
        val _tmpUuid: String?
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid)
        }
        _result.setUuid(_tmpUuid!!)
        val _tmpState: WorkInfo.State?
        _tmpState = __State_stringToEnum(_cursor.getString(_cursorIndexOfState))
        _result.setState(_tmpState!!)
        val _tmpUri: String?
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri)
        }
        _result.setUri(_tmpUri)
        val _tmpFileNameInput: String?
        if (_cursor.isNull(_cursorIndexOfFileNameInput)) {
          _tmpFileNameInput = null
        } else {
          _tmpFileNameInput = _cursor.getString(_cursorIndexOfFileNameInput)
        }
        _result.setFileNameInput(_tmpFileNameInput)
        val _tmpFileNameOutPut: String?
        if (_cursor.isNull(_cursorIndexOfFileNameOutPut)) {
          _tmpFileNameOutPut = null
        } else {
          _tmpFileNameOutPut = _cursor.getString(_cursorIndexOfFileNameOutPut)
        }
        _result.setFileNameOutPut(_tmpFileNameOutPut)
        val _tmpPathConverted: String?
        if (_cursor.isNull(_cursorIndexOfPathConverted)) {
          _tmpPathConverted = null
        } else {
          _tmpPathConverted = _cursor.getString(_cursorIndexOfPathConverted)
        }
        _result.setPathConverted(_tmpPathConverted)
        val _tmpConvertType: ConvertType?
        _tmpConvertType = __ConvertType_stringToEnum(_cursor.getString(_cursorIndexOfConvertType))
        _result.setConvertType(_tmpConvertType)
        val _tmpConvertTimeout: Long
        _tmpConvertTimeout = _cursor.getLong(_cursorIndexOfConvertTimeout)
        _result.setConvertTimeout(_tmpConvertTimeout)
        val _tmpCreateAt: Long
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt)
        _result.setCreateAt(_tmpCreateAt)
        val _tmpProgress: Int
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress)
        _result.setProgress(_tmpProgress)
        val _tmpStatus: Status?
        _tmpStatus = __Status_stringToEnum(_cursor.getString(_cursorIndexOfStatus))
        _result.setStatus(_tmpStatus)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Runs in its own transaction. setTransactionSuccessful marks it to commit; if the adapter
   * throws, that call is skipped and endTransaction rolls back.
   */
  public override fun insert(convertSpec: ConvertSpec) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfConvertSpec.insert(convertSpec)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Only the entity's uuid is used to find the row, and a uuid with no row deletes nothing without
   * error.
   */
  public override fun delete(convertSpec: ConvertSpec) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __deletionAdapterOfConvertSpec.handle(convertSpec)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Same transaction pattern as insert. An entity whose uuid has no row leaves the table
   * unchanged.
   */
  public override fun update(convertSpec: ConvertSpec) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __updateAdapterOfConvertSpec.handle(convertSpec)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Has the same effect as delete(ConvertSpec) but needs only the key.
   */
  public override fun delete(uuid: String?) {
    __db.assertNotSuspendingTransaction()
    // The shared statement is bound before the transaction opens. It is handed back in finally
    // after the transaction ends, so even a failed delete returns it for the next call.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDelete.acquire()
    var _argIndex: Int = 1
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfDelete.release(_stmt)
    }
  }

  /**
   * Stores a ConvertType as its constant name, and null maps to null so the column can hold NULL.
   * A constant missing from this list throws IllegalArgumentException, so a new ConvertType value
   * needs a branch here and in the reverse function.
   */
  private fun __ConvertType_enumToString(_value: ConvertType?): String? {
    if (_value == null) {
      return null
    }
    when (_value) {
      ConvertType.DOC_TO_PDF -> return "DOC_TO_PDF"
      ConvertType.XLS_TO_PDF -> return "XLS_TO_PDF"
      ConvertType.PPT_TO_PDF -> return "PPT_TO_PDF"
      ConvertType.PDF_TO_DOC -> return "PDF_TO_DOC"
      ConvertType.IMG_TO_DOC -> return "IMG_TO_DOC"
      ConvertType.IMG_TO_XLS -> return "IMG_TO_XLS"
      else -> throw IllegalArgumentException("Can't convert enum to string, unknown enum value: "
          + _value)
    }
  }

  /**
   * Matching is exact and case-sensitive: the text doc_to_pdf or any unlisted name throws
   * IllegalArgumentException, and that fails the read of the row holding it.
   */
  private fun __ConvertType_stringToEnum(_value: String?): ConvertType? {
    if (_value == null) {
      return null
    }
    when (_value) {
      "DOC_TO_PDF" -> return ConvertType.DOC_TO_PDF
      "XLS_TO_PDF" -> return ConvertType.XLS_TO_PDF
      "PPT_TO_PDF" -> return ConvertType.PPT_TO_PDF
      "PDF_TO_DOC" -> return ConvertType.PDF_TO_DOC
      "IMG_TO_DOC" -> return ConvertType.IMG_TO_DOC
      "IMG_TO_XLS" -> return ConvertType.IMG_TO_XLS
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: "
          + _value)
    }
  }

  /**
   * Stores WorkInfo.State by constant name. findOldestByState also uses it to build the bound
   * comparison value, so both sides of the comparison use the same text.
   */
  private fun __State_enumToString(_value: WorkInfo.State?): String? {
    if (_value == null) {
      return null
    }
    when (_value) {
      WorkInfo.State.ENQUEUED -> return "ENQUEUED"
      WorkInfo.State.RUNNING -> return "RUNNING"
      WorkInfo.State.SUCCEEDED -> return "SUCCEEDED"
      WorkInfo.State.FAILED -> return "FAILED"
      WorkInfo.State.BLOCKED -> return "BLOCKED"
      WorkInfo.State.CANCELLED -> return "CANCELLED"
      else -> throw IllegalArgumentException("Can't convert enum to string, unknown enum value: "
          + _value)
    }
  }

  /**
   * Reverses the state mapping. Readers apply !! to its result, so only a NULL column, not unknown
   * text, reaches that check.
   */
  private fun __State_stringToEnum(_value: String?): WorkInfo.State? {
    if (_value == null) {
      return null
    }
    when (_value) {
      "ENQUEUED" -> return WorkInfo.State.ENQUEUED
      "RUNNING" -> return WorkInfo.State.RUNNING
      "SUCCEEDED" -> return WorkInfo.State.SUCCEEDED
      "FAILED" -> return WorkInfo.State.FAILED
      "BLOCKED" -> return WorkInfo.State.BLOCKED
      "CANCELLED" -> return WorkInfo.State.CANCELLED
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: "
          + _value)
    }
  }

  /**
   * Stores the entity's Status by constant name, covering exactly the five names listed, and
   * passes null through as NULL.
   */
  private fun __Status_enumToString(_value: Status?): String? {
    if (_value == null) {
      return null
    }
    when (_value) {
      Status.INIT -> return "INIT"
      Status.PROCESS -> return "PROCESS"
      Status.UPLOADING -> return "UPLOADING"
      Status.CONVERTING -> return "CONVERTING"
      Status.DOWNLOADING -> return "DOWNLOADING"
      else -> throw IllegalArgumentException("Can't convert enum to string, unknown enum value: "
          + _value)
    }
  }

  /**
   * Reverses the Status mapping. Its result is set on the entity without a null check, so a NULL
   * status column stays null.
   */
  private fun __Status_stringToEnum(_value: String?): Status? {
    if (_value == null) {
      return null
    }
    when (_value) {
      "INIT" -> return Status.INIT
      "PROCESS" -> return Status.PROCESS
      "UPLOADING" -> return Status.UPLOADING
      "CONVERTING" -> return Status.CONVERTING
      "DOWNLOADING" -> return Status.DOWNLOADING
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }
  }

  /**
   * Reports no type converters, because the enum columns are handled by the private functions
   * above.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
