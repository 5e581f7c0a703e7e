package app.form.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.dispatch.ChromePanel;
import app.dispatch.ReaderAction;
import app.formtools.FormToolKind;
import app.pdf.render.AnnotationTool;
import app.pdf.render.ViewerActionHandler;
import app.redact.RedactHost;
import app.redact.RedactMode;
import app.redact.RedactToolbar;
import app.support2.ActionCallback;
import app.ui.listeners.MultiClickListener;

import chrome.DockView;

import com.synedor.documentreader.wordoffice.R;

/**
 * Controller of a tool strip: the forms mode's {@link ToolStrip} (fill, or place a field of one
 * kind), and the redaction dock (app.redact.RedactToolbar) whose click handler stores the picked
 * mode in {@link #strip}. A pick goes to the viewer and the hint line names it. It is the panel of
 * the FORMS or the REDACT mode ({@link #mode}), which docks its strip when the mode is entered.
 */
public final class StripController implements ToolStripListener, RedactHost, ChromePanel {
    /** The form tools in strip order, with their labels. */
    private static final int[] FORM_LABELS = {R.string.chrome_form_tool_fill, R.string.chrome_form_tool_text,
            R.string.chrome_form_tool_checkbox, R.string.chrome_form_tool_radio, R.string.chrome_form_tool_dropdown,
            R.string.chrome_form_tool_signature};
    /** The redaction tools' labels, in RedactMode order. */
    private static final int[] REDACT_LABELS = {R.string.chrome_hint_redact_text, R.string.chrome_hint_redact_area,
            R.string.chrome_hint_redact_erase};
    /** The mode served: FORMS (a ToolStrip of form tools) or REDACT (a RedactToolbar). */
    public final ReaderAction mode;

    /** The picked form tool (a {@link FormToolKind}). */
    public Object selected;
    /** The controller's own strip (a {@link ToolStrip}); the redaction dock keeps its picked mode here. */
    public Object strip;
    /** The viewer's actions; null while the strip's mode is not shown. */
    public ViewerActionHandler viewer;
    /** The hint line over the page workspace; null while the mode is not shown. */
    public ActionCallback callback;

    public StripController(ReaderAction mode) {
        this.mode = mode;
    }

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
     * form tool. A strip slot holding the redaction dock's mode has no view to refresh: that mode
     * becomes the viewer's redaction tool.
     */
    public void refreshStrip() {
        if (strip instanceof ToolStrip) {
            ((ToolStrip) strip).setActiveTool((FormToolKind) selected);
        } else if (strip instanceof RedactMode && viewer != null) {
            RedactMode picked = (RedactMode) strip;
            viewer.activity.setToolMode(picked == RedactMode.AREA ? AnnotationTool.RedactArea
                    : picked == RedactMode.ERASE ? AnnotationTool.RedactEraser : AnnotationTool.RedactText);
        }
    }

    /**
     * Docks the mode's tools in {@code toolContainer} and the hint line in {@code panelContainer},
     * working for {@code host} (the viewer's ViewerActionHandler), and starts the picked tool: the
     * form tool through DocumentActivity.startFormTool, the redaction tool as the viewer's tool.
     */
    @Override
    public void attach(Object host, ViewGroup panelContainer, ViewGroup toolContainer, Object sheets) {
        viewer = (ViewerActionHandler) host;
        panelContainer.removeAllViews();
        toolContainer.removeAllViews();
        callback = new ActionCallback(panelContainer);
        LinearLayout bar;
        if (mode == ReaderAction.REDACT) {
            RedactToolbar tools = new RedactToolbar(toolContainer.getContext(), null);
            for (RedactMode each : RedactMode.values()) {
                tools.addView(tool(tools, each, R.drawable.chrome_ic_eraser, REDACT_LABELS[each.ordinal()],
                        new MultiClickListener(10, tools, each)));
            }
            tools.listener = this;
            if (!(strip instanceof RedactMode)) {
                strip = RedactMode.TEXT;
            }
            tools.setActiveTool((RedactMode) strip);
            bar = tools;
        } else {
            ToolStrip tools = new ToolStrip(toolContainer.getContext(), null);
            for (FormToolKind each : FormToolKind.values()) {
                tools.addTool(each, each == FormToolKind.FILL ? R.drawable.chrome_ic_form_fill : R.drawable.chrome_ic_forms,
                        FORM_LABELS[each.ordinal()]);
            }
            tools.setListener(this);
            strip = tools;
            bar = tools;
        }
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        toolContainer.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mode == ReaderAction.REDACT) {
            refreshStrip();
            callback.showHint(REDACT_LABELS[((RedactMode) strip).ordinal()]);
        } else {
            if (selected == null) {
                selected = FormToolKind.FILL;
            }
            viewer.activity.startFormTool((FormToolKind) selected);
            refreshStrip();
            callback.showHint(titleFor((FormToolKind) selected));
        }
    }

    /** One tool of the redaction dock, tagged with its mode, as ToolStrip.addTool makes them. */
    private static DockView tool(RedactToolbar tools, RedactMode each, int icon, int label, MultiClickListener onTap) {
        DockView view = new DockView(tools.getContext(), icon, label);
        view.setTag(each);
        view.setOnClickListener(onTap);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return view;
    }

    /** Takes the hint and the strip away; the picked tool is remembered for the next time. */
    @Override
    public void detach(ViewGroup panelContainer, ViewGroup toolContainer) {
        if (callback != null) {
            callback.dismiss();
        }
        callback = null;
        if (strip instanceof ToolStrip) {
            strip = null;
        }
        panelContainer.removeAllViews();
        toolContainer.removeAllViews();
        viewer = null;
    }

    /** The strips keep no page or popup of their own: back goes on to the mode. */
    @Override
    public boolean handleBack() {
        return false;
    }

    /** Shows the picked tool again (after a form undo or redo). */
    @Override
    public void refresh() {
        refreshStrip();
    }
}
