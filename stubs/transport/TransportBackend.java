// Stand-in for the event store of Google's datatransport runtime (its SchemaManager, which the
// published library keeps package-private), used by analytics/crash reporting: no events are kept.
package transport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The transport's local event database; this stand-in creates no tables and stores nothing. */
public final class TransportBackend extends SQLiteOpenHelper {

    /** Schema version the transport's database is opened at. */
    public static final int DATABASE_VERSION = 7;

    public TransportBackend(Context context, String dbName, int schemaVersion) {
        super(context, dbName, null, schemaVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
