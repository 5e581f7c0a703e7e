/*
 * Serves media bytes to the platform player from a cache file that a separate download fills,
 * blocking callers until the data they ask for is written. getSize reports the complete file's
 * length, or waits for the download to publish totalLength. readAt waits on the cache file's lock
 * until the requested position is below the bytes already on disk. close marks the cache file
 * closed, so waiting readAt loops exit at their next check, and removes this source from the
 * static sources map.
 */
package media.cache;

import android.content.Context;
import android.media.MediaDataSource;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import videocache.VideoCacheFile;

/**
 * 视频预加载数据源
 */
public final class CachedMediaDataSource extends MediaDataSource {

    /**
     * A static map shared by all instances; close removes the entry whose key is loader.yt().
     */
    public static final ConcurrentHashMap sources = new ConcurrentHashMap<>();

    public final Context context;
    public final com.bykv.vk.openvk.qdl.qdl.qdl.lnr.a_2 loader;
    public final VideoCacheFile cacheFile;
    /**
     * Integer.MIN_VALUE marks the size as not yet computed; once getSize stores a value, even -1,
     * later calls return it without waiting.
     */
    public long cachedSize = Integer.MIN_VALUE;

    public CachedMediaDataSource(Context context, com.bykv.vk.openvk.qdl.qdl.qdl.lnr.a_2 loader) {
        this.context = context;
        this.loader = loader;
        this.cacheFile = new VideoCacheFile(loader);
    }

    @Override
    public void close() {
        loader.jtx();
        VideoCacheFile file = cacheFile;
        if (file != null) {
            try {
                if (!file.closed) {
                    file.randomAccessFile.close();
                }
                // Both modification-time updates sit in the same try as the file close, so an
                // error while closing skips them, yet closed is still set below.
                File tempFile = file.tempFile;
                if (tempFile != null) {
                    tempFile.setLastModified(System.currentTimeMillis());
                }
                File completeFile = file.completeFile;
                if (completeFile != null) {
                    completeFile.setLastModified(System.currentTimeMillis());
                }
            } catch (Throwable ignored) {
            }
            file.closed = true;
        }

        sources.remove(loader.yt());
    }

    @Override
    public long getSize() throws IOException {

        if (cachedSize == Integer.MIN_VALUE) {
            // Returns -1 without caching it when there is no context or loader.jtx() is empty, so
            // a later call tries again.
            if (context == null || TextUtils.isEmpty(loader.jtx())) {
                return -1;
            }
            long size = -1L;
            if (cacheFile.completeFile.exists()) {
                cacheFile.totalLength = cacheFile.completeFile.length();
                size = cacheFile.totalLength;
            } else {
                // Wait until the download reports the total length, giving up after a while
                synchronized (cacheFile.lock) {
                    int waited = 0;
                    do {
                        if (cacheFile.totalLength != Integer.MIN_VALUE) {
                            size = cacheFile.totalLength;
                            break;
                        }
                        // Each pass adds 15 to the counter, and the loop stops once the counter
                        // exceeds 20000, that is after 1334 passes, leaving size at -1.
                        waited += 15;
                        try {
                            cacheFile.lock.wait(5L);
                        } catch (InterruptedException e) {
                            throw new IOException("total length InterruptException");
                        }
                    } while (waited <= 20000);
                }
            }
            cachedSize = size;
        }
        return cachedSize;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        int result = -1;
        try {
            // A read that starts exactly at totalLength skips the loop and returns -1 to signal
            // end of data; a file already closed also returns -1.
            if (position != cacheFile.totalLength) {
                int waited = 0;
                int read = 0;
                // Block until the requested range has been written to the cache
                while (!cacheFile.closed) {
                    synchronized (cacheFile.lock) {
                        File completeFile = cacheFile.completeFile;
                        long available = completeFile.exists() ? completeFile.length() : cacheFile.tempFile.length();
                        if (position < available) {
                            cacheFile.randomAccessFile.seek(position);
                            read = cacheFile.randomAccessFile.read(buffer, offset, size);
                            // A zero-byte read for a non-empty request waits 33 ms before
                            // retrying.
                            if (read <= 0 && size > 0) {
                                waited += 33;
                                cacheFile.lock.wait(33L);
                            }
                        } else {
                            waited += 33;
                            cacheFile.lock.wait(33L);
                        }
                    }
                    // Unless the request is empty, a read of 0 or -1 does not count, so the loop
                    // keeps waiting.
                    if (read > 0 || size == 0) {
                        result = read;
                        break;
                    }
                    // Fails at once instead of waiting when cacheFile.loadTask.qdl() is true,
                    // status is not -100, and the download is unfinished or its total length is
                    // -1.
                    if (cacheFile.loadTask.qdl() && cacheFile.status != -100
                            && (!cacheFile.finished || cacheFile.totalLength == -1L)) {
                        throw new IOException();
                    }
                    // Each wait adds 33 to the counter, so the timeout fires after 607 waits (33 ×
                    // 607 = 20031).
                    if (waited >= 20000) {
                        throw new SocketTimeoutException();
                    }
                }
            }
        } catch (Throwable e) {
            // Non-IO failures, including an InterruptedException from wait, are rethrown as a bare
            // IOException.
            throw e instanceof IOException ? (IOException) e : new IOException();
        }
        int length = buffer.length;
        Objects.toString(Thread.currentThread());
        return result;
    }
}
