/*
 * Runs a media query one page at a time by passing selection, sort order, limit and offset in a
 * Bundle to ContentResolver.query instead of raw SQL strings.
 */
package app.paging;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.synedor.documentreader.wordoffice.common.App;

import app.documents.MediaFileQuery;
import app.documents.QueryParams;

public final class PaginatedCursorLoader extends MediaFileQuery {
    public PaginatedCursorLoader(App context) {
        super(context);
    }

    @Override
    public Cursor queryCursor(Context context, QueryParams params, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Bundle args = new Bundle();
        // These keys match ContentResolver's QUERY_ARG_SQL_* constants.
        args.putString("android:query-arg-sql-selection", selection);
        args.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
        args.putString("android:query-arg-sql-sort-order", sortOrder);

        final int limit = params.limit;
        args.putInt("android:query-arg-limit", limit);
        final int offset = params.page - 1;
        // Pages are one-based: page 3 with limit 50 gives offset 100, so rows 101 to 150 are
        // returned.
        args.putInt("android:query-arg-offset", offset * limit);

        final ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, args, null);
    }
}
