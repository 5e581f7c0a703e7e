/*
 * Opens a document passed in by a notification, using intent extras, and then closes itself. It
 * first tries the "new_document_path" extra as a readable local file and opens it in
 * EbookViewActivity in scroll mode. Failing that, it parses "new_document_uri" and forwards a VIEW
 * intent with read permission to HandleFileActivity. With neither extra present, it shows a toast
 * and opens MainActivity. Every path ends in finish(), so this activity never stays on screen.
 */
package com.synedor.documentreader.wordoffice.newfiles;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;
import com.briteto.EbookViewActivity;
import com.pelnobex.Ebook;

import base.BaseActivity;

import java.io.File;

public final class NotificationOpenActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String newDocumentPath = getIntent().getStringExtra("new_document_path");
        File filePath = null;
        if (newDocumentPath != null) {
            File _path = new File(newDocumentPath);
            // A path that is missing, is a directory or can't be read is not opened here; the code
            // moves on to the URI extra instead.
            if (_path.isFile() && _path.canRead()) {
                filePath = _path;
            }
        }
        if (filePath != null) {
            Ebook.openFile(this, filePath.getAbsolutePath(), Ebook.Mode.SCROLL, EbookViewActivity.class);
            finish();
            return;
        }
        String newDocumentUriText = getIntent().getStringExtra("new_document_uri");
        Uri uri = null;
        if (newDocumentUriText != null) {
            uri = Uri.parse(newDocumentUriText);
        }
        if (uri != null) {
            Intent intent = new Intent(this, HandleFileActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            String mimeType = getIntent().getStringExtra("new_document_mime");
            // With no MIME extra, the generic binary type is used so the VIEW intent still carries
            // a type.
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            intent.setDataAndType(uri, mimeType);
            // The URI is placed in ClipData as well as in the data, so the read-permission flag
            // also covers it as a clip URI.
            intent.setClipData(ClipData.newRawUri("document", uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("is_from_notify", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.new_document_missing, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
