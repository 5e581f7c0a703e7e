/*
 * Handles taps in the signature dialogs of a page view. Mode 0 receives a label from the action
 * list. The draw label opens a sketch dialog, the saved label opens a second list handled by a
 * mode 1 instance of this class, and any other label launches the system image picker. Other modes
 * treat the tapped index as a position in an array of saved signature files. The chosen file is
 * decoded, scaled to the target rectangle and added to the page as a signature bitmap annotation.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;

import annotation.AnnotationDomain;

import java.io.File;
import java.util.ArrayList;
import android.view.ViewGroup;

public final class SignatureDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Holds an ArrayList of label strings in mode 0 and a File array in other modes.
     */
    public final Object items;
    public final RectF bounds;
    public final PdfPageView pageView;

    public SignatureDialogListener(PdfPageView pdfPageView, Object obj, RectF rectF, int i) {
        this.mode = i;
        this.pageView = pdfPageView;
        this.items = obj;
        this.bounds = rectF;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Actions are matched by their displayed text, so the list labels must equal these
                // resource strings.
                String str = (String) ((ArrayList) this.items).get(i);
                PdfPageView pdfPageView = this.pageView;
                SignatureStore signatureStore = pdfPageView.annotationSession;
                Context context = pdfPageView.context;
                RectF rectF = this.bounds;
                int index = 0;
                if (context.getString(R.string.chrome_signature_draw_action).equals(str)) {
                    float f = pdfPageView.getResources().getDisplayMetrics().density;
                    // 16dp of padding: at density 2.0 this is 32 px at the sides and 16 px on top.
                    int padding = (int) (16.0f * f);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(padding, padding / 2, padding, 0);
                    // The pen colour comes from the signatureColor preference, defaulting to red
                    // when none is stored.
                    SketchView sketchView = new SketchView(context, signatureStore.context.getSharedPreferences("mupdf_signature_prefs", Context.MODE_PRIVATE).getInt("signatureColor", Color.RED));
                    // The sketch area is 180dp high, 360 px at density 2.0.
                    linearLayout.addView(sketchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (f * 180.0f)));
                    linearLayout.addView(pdfPageView.buildSignatureColorRow(sketchView, context.getString(R.string.chrome_sign_builder_clear)));
                    AlertDialog create = new AlertDialog.Builder(context).setTitle(R.string.chrome_signature_draw_action).setView(linearLayout).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, null).create();
                    // The OK button gets its handler in the show listener rather than through the
                    // builder. A handler installed directly on the button replaces the builder's
                    // own, which would dismiss the dialog on every tap.
                    create.setOnShowListener(new SignatureShowListener(pdfPageView, create, sketchView, rectF));
                    create.show();
                    return;
                }
                if (context.getString(R.string.chrome_signature_saved_action).equals(str)) {
                    File[] listSignatureFiles = signatureStore.listSignatureFiles();
                    // An empty store shows a toast and opens no dialog.
                    if (listSignatureFiles.length == 0) {
                        Toast.makeText(context, R.string.chrome_sign_picker_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String[] strArr = new String[listSignatureFiles.length];
                    // Items are numbered from one: three files produce labels for 1, 2 and 3
                    // through the format string.
                    while (index < listSignatureFiles.length) {
                        strArr[index] = context.getString(R.string.chrome_signature_saved_item, Integer.valueOf(index + 1));
                        index++;
                    }
                    // The same file array is handed to the second listener, so the index tapped
                    // there selects the matching file.
                    new AlertDialog.Builder(context).setTitle(R.string.chrome_signature_saved_action).setItems(strArr, new SignatureDialogListener(pdfPageView, listSignatureFiles, rectF, 1)).show();
                    return;
                }
                // A copy of the rectangle and the current page index are stored on the page view.
                // Later changes to rectF therefore do not move the pending target.
                pdfPageView.pendingPickRect2 = new RectF(rectF);
                pdfPageView.pendingPickTarget = pdfPageView.pageIndex;
                // A context that implements DocumentHost must also be a DocumentActivity, because
                // it is cast to that class.
                if (context instanceof DocumentHost) {
                    DocumentActivity documentActivity = (DocumentActivity) context;
                    documentActivity.pendingSignatureImagePageView = pdfPageView;
                    // Let the user pick a signature image
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("image/*");
                    // Request code 3 identifies this pick in the activity result.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ExternalOpenAdsBridge.pendingOpenAds();
                    documentActivity.startActivityForResult(intent, 3);
                    return;
                } else {
                    Toast.makeText(context, R.string.chrome_image_picker_unavailable, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                // Taps outside the bounds of the array at either end do nothing.
                if (i >= 0) {
                    File[] fileArr = (File[]) this.items;
                    if (i < fileArr.length) {
                        File file = fileArr[i];
                        RectF rectF2 = this.bounds;
                        PdfPageView pdfPageView2 = this.pageView;
                        Context context2 = pdfPageView2.context;
                        try {
                            // decodeFile returns null when the file cannot be decoded. The code
                            // then throws, and the catch below shows the same long failure toast
                            // as for any other exception.
                            Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (decodeFile != null) {
                                AnnotationSession annotationSession = pdfPageView2.pdfEngine;
                                int pageIndex = pdfPageView2.pageIndex;
                                Bitmap scaledBitmap = SignatureStore.scaleToFit(decodeFile, SignatureStore.computeTargetSize(rectF2));
                                PageLayout addBitmapAnnot = ((AnnotationEditor) annotationSession).addBitmapAnnot(pageIndex, rectF2, scaledBitmap, AnnotationDomain.SIGN);
                                // A null layout from addBitmapAnnot means the add failed and shows
                                // a short toast. On success, the new selection is applied and the
                                // page leaves edit mode.
                                if (addBitmapAnnot == null) {
                                    Toast.makeText(context2, R.string.chrome_signature_saved_add_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    Toast.makeText(context2, R.string.chrome_signature_saved_added, Toast.LENGTH_SHORT).show();
                                    pdfPageView2.applySelectionResult(addBitmapAnnot);
                                    pdfPageView2.switchToViewMode();
                                    return;
                                }
                            }
                            throw new IllegalArgumentException("Could not load saved signature");
                        } catch (Exception e) {
                            Toast.makeText(context2, R.string.chrome_signature_saved_add_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
