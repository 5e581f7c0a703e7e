/*
 * Handles the translate bottom sheet's buttons, choosing what to do by the action code given at
 * construction. Code 0 closes the sheet, 1 opens the translated result, 2 launches a picker to
 * save it under the output file's name, 3 shares it as a PDF, 4 starts translation, and any other
 * code shows the configuration state. The open and share paths catch any throwable and turn it
 * into a toast instead of letting it escape the click.
 */
package app.pdf.render;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;
import com.sysafen.ezteditor.pdfengine.PdfEngineLauncher;
import kotlin.Unit;
import kotlin.Result;
import app.result.ResultUtils;

import java.util.ArrayList;

public final class SheetActionClickListener implements View.OnClickListener {
    public final int action;
    public final PdfTranslateBottomSheetFragment sheet;
    public SheetActionClickListener(PdfTranslateBottomSheetFragment sheet, int action) {
        this.action = action;
        this.sheet = sheet;
    }

    @Override public final void onClick(View view) {
        // Starts as Unit for success; a caught throwable replaces it with the value built from it.
        Object exception = Unit.INSTANCE;
        PdfTranslateBottomSheetFragment fragment = sheet;
        switch (action) {
                case 0: {
                    ArrayList<Language> languages = PdfTranslateBottomSheetFragment.languageOptions;
                    fragment.dismiss();
                    break;
                }
                case 1: {
                    ArrayList<Language> languages = PdfTranslateBottomSheetFragment.languageOptions;
                    // With no result Uri nothing happens, and no toast is shown.
                    Uri uri = fragment.getResultUri();
                    if (uri != null) {
                        try {
                            PdfEngineLauncher.openTemporary(fragment.requireContext(), uri);
                            exception = Unit.INSTANCE;
                        }
                        catch (Throwable throwable) {
                            exception = com.bumptech.glide.d_2.createFailure(throwable);
                        }
                        // The sheet is dismissed only when opening succeeded; on failure it stays
                        // up and the toast below appears.
                        if (!(exception instanceof Result.Failure)) {
                            Unit unit = (Unit)exception;
                            // The state-loss variant lets the dismissal go through even if the
                            // fragment's state has already been saved.
                            fragment.dismissAllowingStateLoss();
                        }
                        if (ResultUtils.exceptionOf(exception) != null)
                            Toast.makeText(fragment.requireContext(), R.string.chrome_doc_open_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    PdfTranslationResult translation = fragment.result;
                    if (translation != null) {
                        // Called before control passes to another activity, as in the other
                        // external launches here.
                        ExternalOpenAdsBridge.pendingOpenAds();
                        // The output file's name is offered as the suggested name for the saved
                        // copy.
                        fragment.pickPdfLauncher.launch(translation.getOutputFile().getName(), null);
                    }
                    break;
                }
                case 3: {
                    PdfTranslationResult result = fragment.result;
                    if (result != null) {
                        Uri uri = fragment.getResultUri();
                        if (uri != null) {
                            try {
                                ExternalOpenAdsBridge.pendingOpenAds();
                                Intent intent = new Intent("android.intent.action.SEND");
                                intent.setType("application/pdf");
                                intent.putExtra("android.intent.extra.STREAM", uri);
                                // The Uri is set as ClipData as well as the stream extra, so the
                                // read-permission flag covers it for the receiving app.
                                intent.setClipData(ClipData.newUri(fragment.requireContext().getContentResolver(), result.getOutputFile().getName(), uri));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.chrome_translate_share)));
                                exception = Unit.INSTANCE;
                            }
                            catch (Throwable throwable) {
                                exception = com.bumptech.glide.d_2.createFailure(throwable);
                            }
                            // Unlike opening, sharing leaves the sheet open whether it succeeds or
                            // fails.
                            if (ResultUtils.exceptionOf(exception) != null)
                                Toast.makeText(fragment.requireContext(), R.string.chrome_translate_share_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 4: {
                    ArrayList<Language> languages = PdfTranslateBottomSheetFragment.languageOptions;
                    fragment.startTranslation();
                    break;
                }
                default: {
                    ArrayList<Language> languages = PdfTranslateBottomSheetFragment.languageOptions;
                    fragment.showConfigState();
                    break;
                }
        }
    }
}
