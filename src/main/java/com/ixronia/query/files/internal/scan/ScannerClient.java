package com.ixronia.query.files.internal.scan;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixronia.query.files.FileScanner;

/**
 * The media scanner connection's client for a {@link FileScanner}: once the connection is up, the
 * scan that waited for it ({@link FileScanner#pendingScan}) starts, and as each handed-over file
 * is indexed the count of files in flight ({@link FileScanner#scannedCount}) goes down. The
 * connection stays open until the owner stops the scanner, since the walk may still be handing
 * over files while earlier ones complete.
 */
public final class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public final FileScanner scanner;

    public ScannerClient(FileScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onMediaScannerConnected() {
        ScanTrace.trace();
        Runnable pending = scanner.pendingScan;
        scanner.pendingScan = null;
        if (pending != null) {
            pending.run();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        ScanTrace.trace();
        FileScanner owner = scanner;
        synchronized (owner) {
            if (owner.scannedCount > 0) {
                owner.scannedCount--;
            }
        }
    }
}
