package tasks;

import android.app.AlertDialog;
import android.widget.EditText;

import app.comment.TextCallback;
import app.editor.Result;
import app.editor.ResultCallback;
import app.pdf.render.AnnotationSession;

import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;

/**
 * Receives an annotation's current text (AnnotationQuery's result) and lets the user edit it;
 * the text goes to [callback], which writes it into the annotation and records the change for
 * undo. CommentTool builds it with kind 1, its pending comment text edit.
 */
public final class TextUpdateTask implements ResultCallback {
    public final DocumentActivity activity;
    /** The document the query read; a result for another document is dropped. */
    public final AnnotationSession document;
    public final int pageIndex;
    public final TextCallback callback;
    public final int kind;

    public TextUpdateTask(DocumentActivity activity, AnnotationSession document, int pageIndex,
            TextCallback callback, int kind) {
        this.activity = activity;
        this.document = document;
        this.pageIndex = pageIndex;
        this.callback = callback;
        this.kind = kind;
    }

    /**
     * A failed read, an annotation no longer listed, a closing screen or a document that has
     * been replaced edits nothing. Otherwise an edit dialog opens with the current text, the
     * caret at its end; OK hands the edited text on, Cancel the text unchanged, so the request
     * always ends.
     */
    @Override
    public void onResult(Object value) {
        if (kind != 1) {
            throw new IllegalStateException("TextUpdateTask kind " + kind + " has no result role");
        }
        Result result = (Result) value;
        if (result == null || !result.isSuccess() || !(result.value instanceof String)
                || activity.isFinishing() || activity.isDestroyed() || activity.document != document) {
            return;
        }
        final String contents = (String) result.value;
        final EditText text = new EditText(activity);
        text.setMinLines(3);
        text.setSingleLine(false);
        text.setText(contents);
        text.setSelection(text.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.chrome_text_edit)
                .setView(text)
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onTextResult(contents))
                .setPositiveButton(android.R.string.ok,
                        (d, w) -> callback.onTextResult(text.getText() != null ? text.getText().toString() : ""))
                .setOnCancelListener(d -> callback.onTextResult(contents))
                .show();
    }
}
