package app.pdf.render;

import app.forms.FormField;
import app.history.HistoryAction;
import app.history.LookupResult;
import app.history.PdfFormWidgets;
import app.history.WidgetSnapshot;
import app.pdf.model.PdfWidgetInfo;
import app.support.MultiTaskHelper;
import app.task.BlockingTask;
import app.task.TaskKey;
import app.widgets.WidgetRegistry;

/**
 * A form-field edit that FormFieldController submits for the field named by its key (the key's
 * width is the page index, its height the field id), told apart by {@code mode}:
 * <ul>
 *   <li>0: deletes the field, recorded in the form history so it can be undone. The field as it
 *   stood before the delete is returned, so the result reads as success; null when the field is
 *   gone already or the engine refused.</li>
 *   <li>1: fills a check box or radio button by toggling it, recorded in the form history so it
 *   can be undone. A radio button that is already on stays on, as a tap on it selects it. The
 *   field as it stands afterwards is returned, or null when refused.</li>
 * </ul>
 * The result goes to {@link RejectAction}, which hands it to the page view.
 */
public final class AcceptAction implements BlockingTask {
    /** Host whose target is the PdfPageView that owns the form overlay. */
    public final MultiTaskHelper host;
    public final TaskKey key;
    public final int mode;

    public AcceptAction(MultiTaskHelper host, TaskKey key, int mode) {
        this.host = host;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public Object run() {
        PdfPageView pageView = (PdfPageView) host.target;
        AnnotationEditor editor = (AnnotationEditor) pageView.pdfEngine;
        PdfFormWidgets forms = (PdfFormWidgets) editor.history.a;
        int pageIndex = key.width;
        int fieldId = key.height;
        if (mode == 0) {
            // The snapshot is read first: once deleted, the field can no longer be described.
            FormField before = AnnotationUtils.convertAnnotation(pageIndex, editor.getFieldInfo(pageIndex, fieldId));
            WidgetSnapshot removed = before != null ? ((WidgetRegistry) editor.history.b).findWidget(pageIndex, fieldId) : null;
            // Recorded in the form history as step 2 (a widget was removed), which undo and the
            // form session's unsaved check read.
            if (removed != null) editor.history.record(new HistoryAction(2, pageIndex, fieldId, removed, null, null, null));
            return removed != null ? before : null;
        }
        boolean applied = editor.history.r(pageIndex, fieldId, () -> {
            synchronized (forms.lock) {
                LookupResult hit = forms.findWidget(pageIndex, fieldId);
                if (hit == null) {
                    return false;
                }
                PdfWidgetInfo widget = hit.group;
                if (widget.readOnly || !widget.isToggle()) {
                    return false;
                }
                // Raw type 3 is a radio button: tapping one that is on leaves it on.
                if (widget.type == 3 && widget.checked) {
                    return true;
                }
                return forms.core.setFormCheckbox(pageIndex, widget.index) >= 0;
            }
        });
        return applied ? AnnotationUtils.convertAnnotation(pageIndex, editor.getFieldInfo(pageIndex, fieldId)) : null;
    }
}
