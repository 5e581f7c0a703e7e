package com.synedor.documentreader.wordoffice;

import android.os.Bundle;

import androidx.lifecycle.h1_2;

import com.synedor.documentreader.wordoffice.office.EztOfficeActivity;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;

import session.AppSession;

import app.back.TaskRunner;

import java.util.Locale;

import codec.DocumentIdCodec;

import reflow.ReflowUtils;

/**
 * Opens a file in the office viewer and works out which screen Back should return to.
 */
public class AppActivity extends EztOfficeActivity {
    public String returnScreen = "home";
    public h1_2 host;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String savedScreen;
        // On a recreate the saved return screen wins over the session's current screen.
        if (savedInstanceState != null) {
            savedScreen = savedInstanceState.getString("reader_return_screen");
        } else {
            savedScreen = AppSession.getInstance().getCurrentScreen();
        }
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("filePath");
        // Without a "filePath" extra, the last segment of the intent URI is used as the file name.
        if (path == null && getIntent().getData() != null) {
            path = getIntent().getData().getLastPathSegment();
        }
        String ext = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // A name with no dot or a trailing dot gives an empty extension and opens as a
            // document. For example "Report.DOCX" gives "docx".
            if (dot >= 0 && dot + 1 < path.length()) {
                ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }

        String open;
        if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("xlsm")
                || ext.equals("csv") || ext.equals("ods")) {
            open = "spreadsheet";
        } else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("odp")) {
            open = "presentation";
        } else if (ext.equals("txt")) {
            open = "text";
        } else {
            open = "document";
        }
        String ret;
        switch (open) {
            case "spreadsheet":
                ret = "excelviewer";
                break;
            case "presentation":
                ret = "pptviewer";
                break;
            case "text":
                ret = "txtviewer";
                break;
            default:
                ret = "wordviewer";
                break;
        }
        // не повертатися на той самий viewer
        if (savedScreen == null || savedScreen.trim().isEmpty() || "none".equals(savedScreen)
                || ret.equals(savedScreen)) {
            returnScreen = "home";
        } else {
            returnScreen = savedScreen;
        }
        String origin = DocumentIdCodec.isExternalIntent(getIntent()) ? "external_handle" : "internal";
        host = new h1_2(this, "ezt_office", open, returnScreen);
        ReflowUtils.recordScreen(ret);

        // Logged only on first creation, so a rotation or other recreate does not count a second
        // open.
        if (savedInstanceState == null) {
            DocumentAnalytics.readerOpen("ezt_office", open, origin);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreate restores the return target instead of reading the session
        // again.
        outState.putString("reader_return_screen", returnScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean trackReaderOpenFromOfficeHost() {
        // відкриття вже фіксується в onCreate
        return false;
    }

    @Override
    public final boolean handleRootBackPressed() {
        // Back at the root is always consumed here and handed to the host.
        host.s(new TaskRunner(this, 12));
        return true;
    }
}
