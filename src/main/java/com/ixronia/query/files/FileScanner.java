/*
 * Walks a directory tree for files with chosen extensions and passes each path to the Android
 * media scanner through a MediaScannerConnection. Each scan call cancels the earlier run by
 * setting its AtomicBoolean. It then either hands the walk to a single-thread executor at once, or
 * keeps the task in pendingScan and opens the connection. The background walk collects all paths
 * first, then calls scanFile for each one while it watches the flag. stopScan tears everything
 * down: it disconnects, raises the flag and kills the executor.
 */
package com.ixronia.query.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.ixronia.query.files.internal.scan.ScanTrace;
import com.ixronia.query.files.internal.scan.ScannerClient;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileScanner {

    public final MediaScannerConnection connection;
    /**
     * Counts the files handed to scanFile since the last scan() or stopScan(); both reset it to
     * zero.
     */
    public int scannedCount;
    /**
     * Belongs to the current run only. Each scan() makes a new flag and sets the old one to true,
     * so an older background walk still stops, because it holds its own reference.
     */
    public AtomicBoolean cancelFlag;
    public ExecutorService executor;
    public Runnable pendingScan;

    public FileScanner(Context context) {
        this.connection = new MediaScannerConnection(context, new ScannerClient(this));
    }

    public void cancel() {
        stopScan();
    }

    public void scan() {
        scan((String[]) null);
    }

    public final void scanFiles(File file, String[] extensions, AtomicBoolean cancelled) {
        ScanTrace.trace();
        if (file == null) {
            file = Environment.getExternalStorageDirectory();
        }
        // Normalize the extensions to the ".ext" form
        HashSet<String> suffixes = new HashSet<>();
        // For example {"pdf", ".txt", "", null} becomes {".pdf", ".txt"}. Matching later uses
        // case-sensitive endsWith, so "A.PDF" is not picked up by "pdf".
        if (extensions != null) {
            for (String extension : extensions) {
                if (extension != null) {
                    if (!extension.isEmpty()) {
                        StringBuilder builder = new StringBuilder(".");
                        if (extension.startsWith(".")) {
                            extension = extension.substring(1);
                        }
                        builder.append(extension);
                        suffixes.add(builder.toString());
                    }
                }
            }
        }
        System.currentTimeMillis();
        ScanTrace.trace();
        ArrayList<String> paths = collectFiles(file, cancelled, suffixes);
        paths.size();
        System.currentTimeMillis();
        ScanTrace.trace();
        ScanTrace.trace();
        if (cancelled.get()) {
            // A cancelled run leaves teardown to whoever cancelled it, so a newer run is not
            // disturbed.
            return;
        }
        // A dropped connection or an empty result ends in stopScan, which also disconnects and
        // shuts down the executor.
        if (!this.connection.isConnected() || paths.isEmpty()) {
            stopScan();
            return;
        }
        for (String path : paths) {
            // Checked once per file, so a newer scan() or stopScan() ends the loop between files.
            synchronized (this) {
                if (cancelled.get()) {
                    break;
                }
                ScanTrace.trace();
                this.scannedCount++;
                this.connection.scanFile(path, MimeTypes.getMimeType(path, false));
            }
        }
    }

    public final void scanInBackground(File file, String[] extensions, AtomicBoolean cancelled) {
        ExecutorService executorService = this.executor;
        // A shut-down executor cannot take work, so a new one is made. With a single thread, runs
        // queue up and execute in the order they were submitted.
        if (executorService == null || executorService.isShutdown() || this.executor.isTerminated()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.executor.submit(() -> scanFiles(file, extensions, cancelled));
    }

    public void scan(String... extensions) {
        scan((File) null, extensions);
    }

    public void scan(File file, String... extensions) {
        this.scannedCount = 0;
        this.pendingScan = null;
        // Cancels the previous run before the new flag exists. The lambda captures the new local
        // flag, not the field.
        AtomicBoolean previousFlag = this.cancelFlag;
        if (previousFlag != null) {
            previousFlag.set(true);
        }
        AtomicBoolean cancelled = new AtomicBoolean(false);
        this.cancelFlag = cancelled;
        ScanTrace.trace();
        Runnable scanTask = () -> scanInBackground(file, extensions, cancelled);
        // Run right away when connected, otherwise once the connection is established
        if (this.connection.isConnected()) {
            this.pendingScan = null;
            // Running the task only submits it to the executor, so the caller never blocks on the
            // walk.
            scanTask.run();
        } else {
            this.pendingScan = scanTask;
            this.connection.connect();
        }
    }

    public final synchronized void stopScan() {
        ScanTrace.trace();
        this.connection.disconnect();
        this.scannedCount = 0;
        this.pendingScan = null;
        AtomicBoolean atomicBoolean = this.cancelFlag;
        if (atomicBoolean != null) {
            atomicBoolean.set(true);
            this.cancelFlag = null;
        }
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            // shutdownNow interrupts a walk in progress. The field is nulled so the next scan
            // builds a fresh executor.
            executorService.shutdownNow();
            this.executor = null;
        }
    }

    // Walks the tree without recursion and keeps the files ending with one of the suffixes (all files if none)
    public static ArrayList<String> collectFiles(File file, AtomicBoolean cancelled, HashSet<String> set) {
        ArrayList<String> arrayList = new ArrayList<>();
        // The deque is used as a stack, so the walk goes depth-first and results come in no sorted
        // order.
        ArrayDeque<File> arrayDeque = new ArrayDeque<>();
        arrayDeque.push(file);
        while (!arrayDeque.isEmpty() && !cancelled.get()) {
            // listFiles returns null for an unreadable directory or a non-directory, so a root
            // that is a plain file yields an empty list.
            File[] children = arrayDeque.pop().listFiles();
            if (children != null) {
                for (File child : children) {
                    if (cancelled.get()) {
                        // On cancel, the paths found so far are returned, and scanFiles then sees
                        // the flag and stops.
                        return arrayList;
                    }
                    if (child.isDirectory()) {
                        arrayDeque.push(child);
                    } else {
                        String path = child.getPath();
                        if (set.isEmpty() || set.stream().anyMatch(path::endsWith)) {
                            arrayList.add(path);
                        }
                    }
                }
            }
        }
        return arrayList;
    }
}
