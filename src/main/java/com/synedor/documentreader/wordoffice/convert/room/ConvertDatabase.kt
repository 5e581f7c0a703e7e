package com.synedor.documentreader.wordoffice.convert.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.synedor.documentreader.wordoffice.convert.room.dao.ConvertSpecDao
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec

/**
 * The conversions database: one table, convert_spec, of the files queued for server conversion
 * (ConvertManager adds them, ConvertWorker updates them). One instance per process.
 */
@Database(entities = [ConvertSpec::class], version = 1, exportSchema = false)
abstract class ConvertDatabase : RoomDatabase() {

    abstract fun convertSpecDao(): ConvertSpecDao

    companion object {
        @Volatile
        private var instance: ConvertDatabase? = null

        /**
         * The process's database, opened on first use with the application context. ConvertManager
         * reads and writes it on the main thread, where its WorkInfo observer runs.
         */
        @JvmStatic
        fun getInstance(context: Context): ConvertDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, ConvertDatabase::class.java, "convert_database")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
