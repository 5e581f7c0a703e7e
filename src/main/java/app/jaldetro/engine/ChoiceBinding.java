package app.jaldetro.engine;

import androidx.lifecycle.h1_2;
import app.forms.FormFieldBounds;
import app.history.HistoryAction;
import app.history.PdfFormWidgets;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationInfo;
import app.pdf.render.AnnotationUtils;
import app.pdf.render.PdfPageView;
import app.support.MultiTaskHelper;
import app.task.BlockingTask;
import app.task.TaskKey;

/**
 * Creates a form field on the page named by the key's width, for FormFieldController's creation
 * tool (kind 3, the only kind built). The field type is the controller's (1 text, 2 check box,
 * 3 radio button, 4 choice); the rect is in page points, and the new field is recorded in the
 * form history so it can be undone. Returns the new field, or null when the engine refused it
 * (too small, no writer, unknown type).
 */
public final class ChoiceBinding implements BlockingTask {
    public final MultiTaskHelper host;
    public final TaskKey key;
    public final int type;
    public final FormFieldBounds rect;
    public final int kind;

    public ChoiceBinding(MultiTaskHelper host, TaskKey key, int type, FormFieldBounds rect, int kind) {
        this.host = host;
        this.key = key;
        this.type = type;
        this.rect = rect;
        this.kind = kind;
    }

    @Override
    public Object run() {
        PdfPageView pageView = (PdfPageView) host.target;
        AnnotationEditor editor = (AnnotationEditor) pageView.pdfEngine;
        int pageIndex = key.width;
        // The widget store takes the annotation subtypes that AnnotationUtils.convertAnnotation
        // maps back: text 7, check box 2, radio 5, combo box 3.
        int subtype;
        switch (type) {
            case 1:
                subtype = 7;
                break;
            case 2:
                subtype = 2;
                break;
            case 3:
                subtype = 5;
                break;
            case 4:
                subtype = 3;
                break;
            default:
                return null;
        }
        PdfFormWidgets forms = (PdfFormWidgets) editor.history.a;
        h1_2 history = editor.history;
        synchronized (history.c) {
            AnnotationInfo created = forms.createFormWidget(pageIndex, subtype, rect.toRectF());
            // Recorded in the form history as step 1 (a widget was created), which undo and the
            // form session's unsaved check read.
            if (created != null) {
                history.record(new HistoryAction(1, pageIndex, created.pageNumber, null, null, null, null));
            }
            return AnnotationUtils.convertAnnotation(pageIndex, created);
        }
    }
}
