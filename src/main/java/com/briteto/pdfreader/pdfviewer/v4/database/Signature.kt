/*
 * Room row in signature_table holding a path and creation time; id 0 makes Room generate the key
 * on insert.
 */
package com.briteto.pdfreader.pdfviewer.v4.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "signature_table")
class Signature {
    @PrimaryKey(autoGenerate = true)
    var id = 0

    @ColumnInfo(name = "_date_created")
    var dateCreated: Long = 0

    @ColumnInfo(name = "_path")
    var path: String = ""
}
