package app.pdf.render;

import app.forms.FormField;
import app.support.MultiTaskHelper;
import app.task.ResultCallback;
import app.task.TaskResult;

/**
 * Receives the result of a form-field task that FormFieldController submitted (resize, create,
 * fill, delete) and hands it to the page view the host holds as its target. The form tasks return
 * the field as it stands after the edit, or null when the engine refused it; a failed task counts
 * as null, so PdfPageView.onFormActionResult settles the request either way.
 */
public final class RejectAction implements ResultCallback {
    /** Host whose target is the PdfPageView that submitted the task. */
    public final MultiTaskHelper host;
    /**
     * Which submit site built this callback (0 field action, 1 creation, 2 fill, 3 resize). The
     * result is handled the same way for each; the key of the result carries the request kind.
     */
    public final int mode;

    public RejectAction(MultiTaskHelper host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    /** Passes the returned field (null on failure) to the page view for its request key. */
    @Override
    public void onResult(TaskResult result) {
        FormField field = result.success ? (FormField) result.value : null;
        PdfPageView.onFormActionResult((PdfPageView) host.target, result.key, field);
    }
}
