/*
 * Joins a background step and a result handler for placing an image on a page. run looks up the
 * annotation for the mode and page and returns its flags, or a fixed fallback value. onResult
 * shows an added, replaced or failed toast and applies the returned layout only when the view
 * still shows the task's page.
 */
package app.pdf.render;

import android.content.Context;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import app.editor.Result;
import app.editor.ResultCallback;
import app.editor.ThrowingTask;
import app.pdf.model.PdfAnnot;

public final class ImageInsertTask implements ResultCallback, ThrowingTask {
    public final PdfPageView pageView;
    public final int insertMode;
    public final int pageIndex;
    public ImageInsertTask(PdfPageView pageView, int insertMode, int pageIndex) {
        this.pageView = pageView;
        this.insertMode = insertMode;
        this.pageIndex = pageIndex;
    }

    @Override public void onResult(Object object) {
        Result result = (Result) object;
        PdfPageView view = pageView;
        Context context = view.context;
        // A null result counts as a failure, the same as an unsuccessful one.
        if (result != null && result.isSuccess()) {
            // insertMode 0 reports an added image; any other mode reports a replacement.
            Toast.makeText(context, insertMode == 0 ? R.string.chrome_image_added
                    : R.string.chrome_image_replaced, Toast.LENGTH_SHORT).show();
            // The view may have moved to another page while the task ran; in that case the layout
            // is not applied.
            if (view.pageIndex == pageIndex)
                view.applySelectionResult((PageLayout) result.value);
        } else {
            Toast.makeText(context, R.string.chrome_image_import_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override public Object run() {
        PdfAnnot annotation = ((AnnotationEditor) pageView.pdfEngine)
                .findAnnotInfo(insertMode, pageIndex);
        // Falls back to a dark default when the annotation carries no value.
        int flags = annotation != null && annotation.role == 1 && annotation.flags != 0
                ? annotation.flags : 0xFF111418;
        return flags;
    }

}
