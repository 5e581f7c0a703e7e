/*
 * Collects file helpers for conversion jobs: copying a uri's content into a file, building paths
 * under the app cache or a public Downloads subfolder, reading a uri's name, extension and MIME
 * type, turning a File into a uri, and saving a bitmap as PNG. Cache paths all come from the
 * extension-based getCacheFile, which the uri overload and saveBitmapToCache call, and clearCache
 * removes such a folder recursively. Copying, saving and the FileProvider lookup catch their
 * exceptions and report failure as false, null or a fallback uri. The sleep helpers block the
 * calling thread.
 */
package com.synedor.documentreader.wordoffice.convert.task.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import flags.FlagUtils;

public class ConvertUtils {

    /**
     * Deletes the named folder under the app cache with everything in it; a missing folder is left
     * alone.
     */
    public static void clearCache(@NonNull Context context, String dir) {
        File rootCacheDir = new File(context.getCacheDir(), dir);
        if (rootCacheDir.exists()) {
            deleteDirectory(rootCacheDir);
        }
    }

    /**
     * Streams the content in 1024-byte chunks; any exception, including a null stream from the
     * resolver, makes it return false.
     */
    public static boolean copyUri(
            @NonNull Context context,
            Uri fromUri, File toFile) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(fromUri);
             OutputStream outputStream = new FileOutputStream(toFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes depth first, children before the folder itself, because a non-empty directory cannot
     * be deleted; listFiles returns null for a non-directory or an I/O error, in which case only
     * the entry itself is removed.
     */
    private static void deleteDirectory(@NonNull File directory) {
        File[] allContents = directory.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    deleteFile(file);
                }
            }
        }
        deleteFile(directory);
    }

    /**
     * The boolean result of delete is ignored, so a failed deletion goes unreported.
     */
    private static void deleteFile(@NonNull File file) {
        if (file.exists()) file.delete();
    }

    /**
     * Returns null when no extension can be derived from the uri; otherwise builds the same cache
     * path as the extension overload.
     */
    @Nullable
    public static File getCacheFile(@NonNull Context context, @NonNull Uri uri, String dir, String fileName) {
        String extension = getFileExtensionFromUri(context, uri);
        if (extension == null) {
            return null;
        }
        return getCacheFile(context, extension, dir, fileName);
    }

    @NonNull
    public static File getDownloadFileDir(@NonNull Context context, @NonNull String extension, String dir, String fileName) {
        File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, FlagUtils.join(fileName, ".", extension));
    }

    /**
     * For content uris the extension comes from the resolver's MIME type, which MimeTypeMap may
     * fail to map, giving null; for other schemes it is the text after the last dot of the path,
     * so "/docs/report.docx" gives "docx" and a path with no dot gives null.
     */
    @Nullable
    public static String getFileExtensionFromUri(@NonNull Context context, @NonNull Uri uri) {
        String fileExtension;
        ContentResolver contentResolver = context.getContentResolver();
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String fileType = contentResolver.getType(uri);
            fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
        } else {
            String fileName = uri.getPath();
            int lastDot = fileName.lastIndexOf(".");
            if (lastDot != -1) {
                fileExtension = fileName.substring(lastDot + 1);
            } else {
                return null;
            }
        }
        return fileExtension;
    }

    /**
     * File uris use the last path segment, content uris the DISPLAY_NAME column of the first query
     * row; any other or missing scheme returns null.
     */
    public static String getFileNameFromUri(Context context, @NonNull Uri uri) {
        String fileName = null;
        String scheme = uri.getScheme();
        if (scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                fileName = uri.getLastPathSegment();
            } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index != -1) {
                        fileName = cursor.getString(index);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileName;
    }

    /**
     * Round-trips through the extension, so for a content uri it returns the MimeTypeMap type
     * registered for that extension.
     */
    public static String getMimeType(Context context, Uri uri) {
        String fileExtension = getFileExtensionFromUri(context, uri);
        if (fileExtension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        return null;
    }

    @NonNull
    public static Uri getUriFromFile(Context context, File file) {
        Uri result;
        try {
            result = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (Exception e) {
            result = Uri.fromFile(file);
        }
        return result;
    }

    /**
     * Writes "<fileName>.png" into the cache folder; PNG is lossless, so the quality value 100 has
     * no effect, and any write or uri failure returns null.
     */
    @Nullable
    public static Uri saveBitmapToCache(
            @NonNull Context context, Bitmap bitmap,
            String dir, String fileName) {
        File pictureFile = getCacheFile(context, "png", dir, fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(pictureFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            return getUriFromFile(context, pictureFile);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * An interrupt is printed and swallowed, so the sleep can end early without the caller
     * knowing.
     */
    public static void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Math.random is in [0, 1), so min 100 and max 300 give a pause from 100 up to 299 ms.
     */
    public static void sleepRand(int min, int max) {
        sleep(min + (int) (Math.random() * (max - min)));
    }

    @NonNull
    public static File getCacheFile(
            @NonNull Context context, @NonNull String extension,
            String dir, String fileName) {
        // Creates the cache folder if needed but not the file, so the returned File may not exist
        // yet.
        File rootCacheDir = new File(context.getCacheDir(), dir);
        if (!rootCacheDir.exists()) {
            rootCacheDir.mkdirs();
        }
        return new File(rootCacheDir, FlagUtils.join(fileName, ".", extension));
    }
}
