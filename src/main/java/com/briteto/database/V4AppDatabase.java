package com.briteto.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.briteto.pdfreader.pdfviewer.v4.database.Signature;

/**
 * The reader's own database: the signatures the user drew (signature_table), listed and picked in
 * V4SignatureFragment. One instance per process.
 */
@Database(entities = {Signature.class}, version = 1, exportSchema = false)
public abstract class V4AppDatabase extends RoomDatabase {

    private static volatile V4AppDatabase instance;

    public abstract SignatureDao signatureDao();

    /**
     * The signature table of the process's database, opened on first use with the application
     * context. Main-thread calls are allowed: the signature list inserts and deletes single rows
     * from its click and activity-result callbacks.
     */
    public static SignatureDao getSignature(Context context) {
        V4AppDatabase db = instance;
        if (db == null) {
            synchronized (V4AppDatabase.class) {
                db = instance;
                if (db == null) {
                    db = Room.databaseBuilder(context.getApplicationContext(), V4AppDatabase.class, "v4_app_database")
                            .allowMainThreadQueries()
                            .build();
                    instance = db;
                }
            }
        }
        return db.signatureDao();
    }
}
