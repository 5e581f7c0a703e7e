/*
 * Callback from a media scan of the saved collage file: the event goes out first, then the viewer
 * is started from the collage activity. A failing launch is caught and printed, so the event is
 * posted either way.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.synedor.documentreader.wordoffice.CollagePDFActivity;
import com.briteto.PDFViewEditorActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import app.events.FilesChangedEvent;

/**
 * Once the saved PDF is indexed, posts a {@link FilesChangedEvent} and
 * opens PDFViewEditorActivity on the scanned {@code uri}/{@code file}.
 */
public final class PdfOpenAfterScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final CollagePDFActivity activity;
    public final File file;

    public PdfOpenAfterScanListener(CollagePDFActivity host, File file) {
        this.activity = host;
        this.file = file;
    }


    @Override
    public final void onScanCompleted(String path, Uri uri) {
        CollagePDFActivity activity = this.activity;
        Uri completedUri = uri;
        File savedFile = this.file;
        EventBus.getDefault().post(new FilesChangedEvent());
        String path2 = savedFile.getAbsolutePath();
        try {
            Intent intent = new Intent((Context) activity, PDFViewEditorActivity.class);
            // setFlags first replaces all flags with FLAG_ACTIVITY_CLEAR_TOP and
            // FLAG_ACTIVITY_SINGLE_TOP. The two addFlags calls that follow add
            // FLAG_GRANT_READ_URI_PERMISSION and FLAG_GRANT_WRITE_URI_PERMISSION, and would be
            // wiped if done before it.
            intent.setFlags(67108864 | 536870912);
            intent.addFlags(1);
            intent.addFlags(2);
            intent.setData(completedUri);
            intent.putExtra("filePath", path2);
            activity.startActivity(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
