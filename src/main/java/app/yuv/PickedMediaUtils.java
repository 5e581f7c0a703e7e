package app.yuv;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** File-system paths of picked media. */
public final class PickedMediaUtils {
    /**
     * Whether ImageToPDFActivity's image sort runs newest/largest/Z first; the activity sets it
     * before each sort and its comparators read it.
     */
    public static boolean sortDescending;

    private PickedMediaUtils() {
    }

    /**
     * The file path a content URI stands for, read from the media store's _data column; a file
     * URI gives its own path. Null when the provider gives no path (documents from other apps,
     * cloud files), so callers must cope without one.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return column < 0 ? null : cursor.getString(column);
        } catch (RuntimeException e) {
            // Providers that don't know the column throw IllegalArgumentException.
            return null;
        }
    }
}
