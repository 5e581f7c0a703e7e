/*
 * Runs work against a URI for a DocumentActivity. Mode 0 loads font packs from the URI and posts
 * the result back on the UI thread. Any other mode saves the activity's document to the URI.
 */
package app.pdf.render;

import android.net.Uri;

import blocks.Block;
import fonts.FontPackStore;
import app.tasks2.TaskRunnable;

import com.briteto.pdf.viewer.DocumentActivity;

import java.io.InputStream;

public final class DocumentOpenTask implements Runnable {
    public final DocumentActivity activity;
    public final int mode;
    public final Uri uri;

    public DocumentOpenTask(DocumentActivity documentActivity, Uri uri, int i) {
        this.mode = i;
        this.activity = documentActivity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DocumentActivity documentActivity = this.activity;
                Block loadFontPacks;
                // try-with-resources closes the stream. Any Throwable from opening it or from
                // loading yields a null block, which is still posted to the UI thread.
                try (InputStream openInputStream = documentActivity.getContentResolver().openInputStream(this.uri)) {
                    loadFontPacks = FontPackStore.load(documentActivity, openInputStream);
                } catch (Throwable error) {
                    loadFontPacks = null;
                }
                documentActivity.runOnUiThread(new TaskRunnable(this, false, loadFontPacks, 24));
                return;
            default:
                DocumentActivity.saveToUri(this.activity, this.uri);
                return;
        }
    }
}
