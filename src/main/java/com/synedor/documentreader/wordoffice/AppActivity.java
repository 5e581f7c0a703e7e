package com.synedor.documentreader.wordoffice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import androidx.lifecycle.h1_2;

import com.synedor.documentreader.wordoffice.office.EztOfficeActivity;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;

import session.AppSession;

import app.back.TaskRunner;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import app.files2.AppUtils;

import com.sysafen.ezteditor.feature.tools.ConversionRequest;
import com.sysafen.ezteditor.feature.tools.ConversionSource;
import com.sysafen.ezteditor.feature.tools.ConversionToolCatalog;
import com.sysafen.ezteditor.feature.tools.ConversionToolId;
import com.wxiwei.office.macro.Application;
import com.wxiwei.office.pg.control.Presentation;
import com.wxiwei.office.ss.control.ExcelView;
import com.wxiwei.office.wp.control.Word;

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

    /** Watches the open file once the office module closes it; OfficeDocumentCallback swaps it. */
    public DocumentFileObserver observer;
    /**
     * The page viewer engine the options sheet drives (orientation, scroll mode, go to page). This
     * host edits in EditorFragment and creates none, so those rows change nothing while it is null.
     */
    public Application officeApplication;
    private TextView convertLabel;
    private TextView pageByPageLabel;

    /** The path of the shown document: the "filePath" extra, else the path of a file:// intent. */
    public static String getFilePath(AppActivity activity) {
        String path = activity.getIntent().getStringExtra("filePath");
        Uri data = activity.getIntent().getData();
        if (path == null && data != null && "file".equals(data.getScheme())) {
            path = data.getPath();
        }
        return path;
    }

    /** The document's size as the options sheet shows it, sent with button-click events. */
    public static String getFileSizeForEvent(AppActivity activity) {
        String path = getFilePath(activity);
        return path == null ? "" : AppUtils.formatFileSize(new File(path).length());
    }

    public static Application getOfficeApplication(AppActivity activity) {
        return activity.officeApplication;
    }

    public static void setConvertLabel(AppActivity activity, TextView label) {
        activity.convertLabel = label;
    }

    public static TextView getConvertLabel(AppActivity activity) {
        return activity.convertLabel;
    }

    /** The scroll-mode label of the sheet shown last, kept by {@link #triggerInitBottomView}. */
    public static TextView getPageByPageLabel(AppActivity activity) {
        return activity.pageByPageLabel;
    }

    /** Last pass over the options sheet before it shows: keeps its scroll-mode label. */
    public static void triggerInitBottomView(AppActivity activity, View sheet) {
        activity.pageByPageLabel = sheet.findViewById(R.id.tv_page_by_page);
    }

    /**
     * Opens the office-to-PDF conversion of the shown document in EztOfficeActivity: the intent's
     * URI, else a FileProvider URI of {@link #getFilePath}; nothing when there is neither.
     */
    public static void exportToPdfOffline(AppActivity activity) {
        Uri uri = activity.getIntent().getData();
        String path = getFilePath(activity);
        if (uri == null || "file".equals(uri.getScheme())) {
            if (path == null) {
                return;
            }
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        }
        String name = path != null ? new File(path).getName() : String.valueOf(uri.getLastPathSegment());
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        Long size = path != null ? new File(path).length() : null;
        ConversionSource source = new ConversionSource(uri, name, activity.getIntent().getType(), ext, size);
        ConversionRequest request = new ConversionRequest(ConversionToolId.OFFICE_PDF,
                Collections.singletonList(source),
                ConversionToolCatalog.INSTANCE.get(ConversionToolId.OFFICE_PDF).getOutputExtensions(), false);
        activity.startActivity(EztOfficeActivity.build(activity, request));
    }

    /** Printing goes through a PDF: the office-to-PDF screen converts and hands it on (share). */
    public static void triggerPrint(AppActivity activity) {
        exportToPdfOffline(activity);
    }

    /** Reopens the document from the same intent after the file changed on disk. */
    public static void triggerReloadDocument(AppActivity activity) {
        Intent intent = new Intent(activity.getIntent());
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

    /**
     * Asks for a 1-based page and sends it 0-based to the viewer engine: a page of a Word view, a
     * slide, or a sheet index. Empty or non-digit input is ignored.
     */
    public static void showGoToPageDialog(AppActivity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.only_integers_input_layout_main, null);
        EditText editText = content.findViewById(R.id.editText);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).show();
        content.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        content.findViewById(R.id.btnGoTo).setOnClickListener(v -> {
            dialog.dismiss();
            String text = editText.getText().toString().trim();
            Application app = activity.officeApplication;
            if (app == null || app.getView() == null || TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
                return;
            }
            int page;
            try {
                page = Integer.parseInt(text) - 1;
            } catch (NumberFormatException e) {
                return;
            }
            if (app.getView() instanceof Word) {
                app.gotoPageDoc(page, getFilePath(activity));
            } else if (app.getView() instanceof Presentation) {
                app.gotoPagePPT(page);
            } else if (app.getView() instanceof ExcelView) {
                app.showSheet(page);
            }
        });
    }
}
