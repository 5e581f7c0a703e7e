/*
 * Watches the directory that holds the open document. On the first modify or close-after-write
 * event naming that file, it rescans the file with the media scanner and then reloads the document
 * on the UI thread. It stops after that one match, so OfficeDocumentCallback must create a new
 * observer to watch again.
 */
package com.synedor.documentreader.wordoffice;

import android.media.MediaScannerConnection;
import android.os.FileObserver;

import androidx.annotation.Nullable;

import com.synedor.documentreader.wordoffice.ads.OpenAds;

import java.io.File;

class DocumentFileObserver extends FileObserver {

    final OfficeDocumentCallback callback;

    final File currentFile;

    public DocumentFileObserver(OfficeDocumentCallback callback, String path, File currentFile) {
        super(path);
        this.callback = callback;
        this.currentFile = currentFile;
    }

    private void reloadDocument() {
        AppActivity.triggerReloadDocument(callback.activity);
        OpenAds.flagQC = 1;
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
        // A directory observer reports names relative to the directory, so the match is made
        // against the bare file name.
        if (path != null && path.equals(currentFile.getName()) && (event == FileObserver.MODIFY || event == FileObserver.CLOSE_WRITE)) {
            // The scan callback may run off the main thread, which is why the reload goes through
            // runOnUiThread.
            MediaScannerConnection.scanFile(callback.activity, new String[]{AppActivity.getFilePath(callback.activity)}, null, (s, uri) -> {
              callback.activity.runOnUiThread(() -> {
                  reloadDocument();
              });
            });
            stopWatching();
        }
    }
}
