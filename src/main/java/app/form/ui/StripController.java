package app.form.ui;

import app.formtools.FormToolKind;
import app.pdf.render.ViewerActionHandler;
import app.redact.RedactHost;
import app.support2.ActionCallback;

import com.synedor.documentreader.wordoffice.R;

/**
 * Controller of a tool strip: the forms mode's {@link ToolStrip} (fill, or place a field of one
 * kind), and the redaction dock (app.redact.RedactToolbar) whose click handler stores the picked
 * mode in {@link #strip}. A pick goes to the viewer and the hint line names it.
 */
public final class StripController implements NativeAdLoaderListener, RedactHost {
    /** The picked form tool (a {@link FormToolKind}). */
    public Object selected;
    /** The controller's own strip (a {@link ToolStrip}); the redaction dock keeps its picked mode here. */
    public Object strip;
    /** The viewer's actions; null while the strip's mode is not shown. */
    public ViewerActionHandler viewer;
    /** The hint line over the page workspace; null while the mode is not shown. */
    public ActionCallback callback;

    /** Hint text for a form tool; the fill hint for FILL and any other value. */
    public static int titleFor(FormToolKind kind) {
        if (kind == null) {
            return R.string.chrome_hint_form_fill;
        }
        switch (kind) {
            case TEXT: return R.string.chrome_hint_form_text;
            case CHECKBOX: return R.string.chrome_hint_form_checkbox;
            case RADIO: return R.string.chrome_hint_form_radio;
            case DROPDOWN: return R.string.chrome_hint_form_dropdown;
            case SIGNATURE: return R.string.chrome_hint_form_signature;
            default: return R.string.chrome_hint_form_fill;
        }
    }

    /**
     * Shows the pick again on the controller's strip: a {@link ToolStrip} highlights the selected
     * form tool. A strip slot holding anything else (the redaction dock's mode) has no view to
     * refresh.
     */
    public void refreshStrip() {
        if (strip instanceof ToolStrip) {
            ((ToolStrip) strip).setActiveTool((FormToolKind) selected);
        }
    }
}
