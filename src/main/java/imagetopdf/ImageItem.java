/*
 * Records an image's display name, byte size and last-modified time from its Uri. A file Uri is
 * read through java.io.File. A content Uri reads its name and size from the resolver's openable
 * columns, and its time from a resolved real path.
 */
package imagetopdf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.yuv.PickedMediaUtils;

import java.io.File;

public final class ImageItem {
    public final String displayName;
    /**
     * Stays 0 when the time is unknown: a content Uri with no resolvable path, any other scheme,
     * or an early failure.
     */
    public long lastModified = 0;
    public final long size;
    public Uri uri;

    public ImageItem(Context context, Uri uri) {
        this.uri = uri;
        String scheme = uri.getScheme();
        String displayName = null;
        // A scheme other than file or content leaves the name null and the size 0.
        long size = 0L;
        try {
            if ("file".equals(scheme)) {
                displayName = uri.getLastPathSegment();
                File file = new File(uri.getPath());
                size = file.length();
                this.lastModified = file.lastModified();
            } else if ("content".equals(scheme)) {
                try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                    int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                    // The result of moveToFirst is ignored; an empty cursor makes the reads below
                    // throw, which the catch turns into the fallback name.
                    c.moveToFirst();
                    displayName = c.getString(nameIndex);
                    size = c.getLong(sizeIndex);
                }
                String path = PickedMediaUtils.getRealPathFromUri(context, uri);
                if (path != null) {
                    this.lastModified = new File(path).lastModified();
                }
            }
        } catch (Exception ignored) {
            // Only the name is replaced. Whatever size or time had been read before the exception
            // is kept.
            displayName = "Input Image";
        }
        this.displayName = displayName;
        this.size = size;
    }
}
