/*
 * In the background it lists the form widgets on page requestId and converts each one to a
 * FormField, dropping any that convertAnnotation returns as null. On the main thread a null or
 * failed result shows a failure toast and stops there. A successful result shows a success toast,
 * applies its PageLayout value only if the view is still on the same page, and then switches the
 * view to view mode.
 */
package app.pdf.render;

import android.content.Context;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;
import java.util.Collections;

import app.editor.Result;
import app.editor.ResultCallback;
import app.forms.FormField;
import app.history.PdfFormWidgets;
import app.task.BlockingTask;

public final class SignatureImportTask implements BlockingTask, ResultCallback {
    public final PdfPageView view;
    public final int requestId;

    public SignatureImportTask(PdfPageView view, int requestId) {
        this.view = view;
        this.requestId = requestId;
    }

    @Override
    public Object run() {
        PdfFormWidgets widgets = (PdfFormWidgets)
                ((AnnotationEditor) view.pdfEngine).services.forms;
        ArrayList<AnnotationInfo> widgetList = widgets.listFormWidgets(requestId);
        if (widgetList.isEmpty()) {
            // An empty widget list returns the shared immutable empty list, with no conversion
            // done.
            return Collections.emptyList();
        }
        ArrayList<FormField> result = new ArrayList<FormField>(widgetList.size());
        for (AnnotationInfo widget : widgetList) {
            FormField converted = AnnotationUtils.convertAnnotation(requestId, widget);
            if (converted != null) {
                result.add(converted);
            }
        }
        // The list is wrapped so callers cannot change it.
        return Collections.unmodifiableList(result);
    }

    @Override
    public void onResult(Object raw) {
        Result result = (Result) raw;
        Context context = view.context;
        if (result == null || !result.isSuccess()) {
            Toast.makeText(context, R.string.chrome_signature_image_import_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, R.string.chrome_signature_image_added, Toast.LENGTH_SHORT).show();
        // The page check guards only the applied layout; the success toast has already been shown.
        if (view.pageIndex == requestId) {
            PageLayout doc = (PageLayout) result.value;
            view.applySelectionResult(doc);
        }
        // Reached after every success, even when the view has moved to another page.
        view.switchToViewMode();
    }
}
