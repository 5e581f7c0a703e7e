package com.briteto.lib.officeviewer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/** Files the Office viewer gets from other apps. */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * A file size for the file-info sheet, in the largest unit that keeps the number above 1,
     * rounded to a whole number as the home file lists show it: 1536 gives "2 KB", exactly 1024
     * gives "1024 Bytes".
     */
    public static String convertFileSize(long size) {
        String[] units = {"Bytes", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (unit < units.length - 1 && value / 1024 > 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0").format(value) + " " + units[unit];
    }

    /**
     * Copies the document another app shared ({@code uri}) into the cache folder under its own
     * name, so the Office engine can open it by path, and returns the copy. A name the provider
     * does not give becomes "document"; path separators in it are dropped.
     */
    public static File getFilePathCacheFromExternalAppsURI(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // Some providers refuse the query; the fallback name is used.
        }
        if (name == null || name.trim().isEmpty()) {
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "document";
        }
        name = name.replace('/', '_').replace('\\', '_');
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in != null) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A copy that failed leaves an empty or partial file; the viewer reports it as
            // unreadable when it opens it.
        }
        return target;
    }
}
