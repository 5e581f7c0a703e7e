/*
 * Lists files from the external MediaStore Files collection as FileSpec objects. queryFiles turns
 * a QueryParams into a projection, an SQL selection with positional arguments and a sort order,
 * and hands them to the subclass's queryCursor, which runs the query; queryFilesCursor then turns
 * each row into a FileSpec and closes the cursor. The display-name column and the expression
 * producing it are static, chosen once by SDK level, and the selection, sort and row reading all
 * refer to that same column name.
 */
package app.documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.synedor.documentreader.wordoffice.common.App;

import app.fragment.effects.SpecialEffectsHelper;

import flags.FlagUtils;

import enums.Ordinals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class MediaFileQuery {

    // Before API 29 the display name is cut from the _data path
    public static String displayNameColumn = "__display_name";
    /**
     * For _data "/sdcard/Docs/a.pdf", the inner REPLACE gives "sdcardDocsa.pdf", RTRIM strips
     * trailing characters from that set and stops at the last slash, leaving "/sdcard/Docs/", and
     * the outer REPLACE deletes that prefix, giving "a.pdf" under the alias the rest of the class
     * reads.
     */
    public static String displayNameExpression = "REPLACE(_data, RTRIM(_data, REPLACE(_data, '/', '')), '') AS " + "__display_name";
    public final Context context;

    static {
        // Runs after the field initializers above, so on API 29 and later both values are replaced
        // and the real display name column is used with no alias.
        if (Build.VERSION.SDK_INT >= 29) {
            displayNameColumn = MediaStore.Files.FileColumns.DISPLAY_NAME;
            displayNameExpression = "_display_name";
        }
    }

    public MediaFileQuery(App theApp) {
        this.context = theApp;
    }

    public final List queryFiles(QueryParams queryParams) {
        String[] projection = new String[]{
                displayNameExpression,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };
        System.currentTimeMillis();
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // Starting from the always-true "1" lets every filter be added with a leading " AND "
        // without tracking whether it is the first.
        StringBuilder selection = new StringBuilder("1");
        List<String> selectionArgs = new ArrayList<>();
        if (!TextUtils.isEmpty(null)) {
            throw null;
        }
        if (!TextUtils.isEmpty((String) null)) {
            FlagUtils.appendThreeStrings(selection, " AND ", displayNameColumn, " LIKE ? COLLATE NOCASE");
            selectionArgs.add("%" + null + "%");
        }
        // Null or empty extensions add no name filter. With several, the OR chain is bracketed so
        // it does not bind to the surrounding ANDs; e.g. {".pdf", "doc"} gives "1 AND (name GLOB ?
        // OR name GLOB ?)" with arguments "*.pdf" and "*.doc".
        if (!(queryParams.extensions == null) && queryParams.extensions.length != 0) {
            String filterOperator = TextUtils.join(
                    " OR ", Collections.nCopies(
                            queryParams.extensions.length,
                            displayNameColumn + " GLOB ? COLLATE NOCASE"));
            selection.append(" AND ");
            selection.append(queryParams.extensions.length > 1 ? "(" : "");
            selection.append(filterOperator);
            selection.append(queryParams.extensions.length > 1 ? ")" : "");
            selectionArgs.addAll((List<String>) Arrays.stream(queryParams.extensions).map(new ValueMapper(0)).collect(Collectors.toList()));
        }
        selection.append(" AND ").append("mime_type").append(" IS NOT NULL");
        StringBuilder orderBy = new StringBuilder();
        // Only orderBy 1 sorts ascending; any other value, including the default 0, sorts
        // descending.
        String direction = queryParams.orderBy == 1 ? "ASC" : "DESC";
        String column;
        // The case number comes from SortIndexMap; slots it never set are 0 and fall to the
        // default, sorting by display name.
        switch (SortIndexMap.sortByIndex[Ordinals.ordinal(queryParams.sortBy)]) {
            case 1:
            default:
                column = displayNameColumn;
                break;
            case 2:
                column = MediaStore.Files.FileColumns.DATA;
                break;
            case 3:
                column = MediaStore.Files.FileColumns.DATE_MODIFIED;
                break;
            case 4:
                column = MediaStore.Files.FileColumns.SIZE;
                break;
            case 5:
                column = MediaStore.Files.FileColumns.MIME_TYPE;
                break;
        }
        // The data column is always the last sort key and breaks ties; when it is also the chosen
        // column it is added only once.
        if (!MediaStore.Files.FileColumns.DATA.equals(column)) {
            SpecialEffectsHelper.appendFourStrings(orderBy, column, " COLLATE NOCASE ", direction, ", ");
        }
        String sortOrder = SpecialEffectsHelper.appendTwoStrings(orderBy, MediaStore.Files.FileColumns.DATA + " COLLATE NOCASE ", direction);
        Cursor cursor = queryCursor(
                this.context,
                queryParams,
                queryUri,
                projection,
                selection.toString(),
                selectionArgs.toArray(new String[0]),
                sortOrder
        );
        System.currentTimeMillis();
        System.currentTimeMillis();
        List files = queryFilesCursor(cursor);
        return files;
    }

    public abstract Cursor queryCursor(Context context,
                                       QueryParams params,
                                       Uri uri,
                                       String[] projection,
                                       String selection,
                                       String[] selectionArgs,
                                       String sortOrder);

    private List queryFilesCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            cursor.getCount();
            List<FileSpec> files = new ArrayList<>(cursor.getCount());

            try {
                // Column indexes are resolved once before the loop; a missing column throws, which
                // the catch below handles.
                int displayNameCol = cursor.getColumnIndexOrThrow(displayNameColumn);
                int filePathCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                int fileSizeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                int dateModifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int mimeTypeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);

                do {
                    String name = cursor.getString(displayNameCol);
                    String path = cursor.getString(filePathCol);
                    long size = cursor.getLong(fileSizeCol);
                    long dateModifiedSeconds = cursor.getLong(dateModifiedCol);
                    // For example, a stored 1,500 becomes 1,500,000.
                    long dateModifiedMillis = dateModifiedSeconds * 1000L;
                    String mimeType = cursor.getString(mimeTypeCol);
                    files.add(new FileSpec(size, name, path, dateModifiedMillis, mimeType));
                } while (cursor.moveToNext());
            } catch (Throwable err) {
                // Closing on failure keeps the cursor from leaking; a failure while closing is
                // attached as suppressed so the original error is the one rethrown.
                try {
                    cursor.close();
                } catch (Throwable err2) {
                    err.addSuppressed(err2);
                }

                throw err;
            }

            cursor.close();
            System.currentTimeMillis();
            return files;
        }
        // A cursor with no rows is still closed before the empty list is returned.
        if (cursor != null) {
            cursor.close();
        }
        return Collections.emptyList();
    }
}
