package com.pelnobex.ext;

import android.content.Context;

import java.io.File;

/**
 * The folder where books packed in archives (zip, cbz, epub parts) are unpacked to be read. Set
 * up at start; left over files of an earlier run are removed then.
 */
public final class CacheZipUtils {
    public static File CACHE_UN_ZIP_DIR;

    private CacheZipUtils() {
    }

    public static void init(Context context) {
        File dir = new File(context.getCacheDir(), "unzip");
        if (dir.isDirectory()) {
            kotlin.io.FilesKt.deleteRecursively(dir);
        }
        dir.mkdirs();
        CACHE_UN_ZIP_DIR = dir;
    }
}
