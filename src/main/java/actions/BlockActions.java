package actions;

import android.content.Context;
import android.graphics.RectF;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteto.pdf.PdfCore;

import app.editor.EditState;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import shared.TaggedHolder;

import java.util.Locale;

/**
 * Actions on the PDF editor's blocks, told apart by which constructor made it:
 * <ul>
 *   <li>(view, holder, state, queue, callbacks, taskRunner): the block geometry dialog of
 *   MenuActionHandler (action 16). GeometryClickListener reads the typed fields back by cast:
 *   view the ReaderGestureHandler, holder the document's TaggedHolder, state the EditState, queue
 *   the TextEditQueue, callbacks the CallbackHolder, taskRunner the TaskRunnable that redraws the
 *   editing surface. The dialog shows and takes the block's bounds in page units.</li>
 *   <li>(manager, core): kept by an open PDF's AnnotationStore with the annotation manager and
 *   the document it edits.</li>
 * </ul>
 */
public final class BlockActions {
    public Object view;
    public Object holder;
    public Object state;
    public Object queue;
    public Object callbacks;
    public Object taskRunner;
    public Object manager;
    public Object core;

    public BlockActions(Object view, Object holder, Object state, Object queue, Object callbacks, Object taskRunner) {
        this.view = view;
        this.holder = holder;
        this.state = state;
        this.queue = queue;
        this.callbacks = callbacks;
        this.taskRunner = taskRunner;
    }

    public BlockActions(Object manager, Object core) {
        this.manager = manager;
        this.core = core;
    }

    /**
     * Places a rect typed into the geometry dialog (page units, normalized) on the active block's
     * page: a rect reaching past an edge is moved back inside, and one larger than the page is cut
     * to it. A rect already on the page comes back equal, so an unchanged dialog edits nothing.
     * Example: on a 612 × 792 page, (600, 10, 650, 60) becomes (562, 10, 612, 60). Without an
     * active block or an open editor the rect is returned as typed.
     */
    public RectF toPageRect(RectF rect) {
        RectF out = new RectF(rect);
        TextBlock block = ((EditState) state).activeBlock;
        EzPdfEditorEngine engine = holder == null ? null : ((TaggedHolder) holder).getDocumentEditor();
        if (block == null || engine == null || engine.host == null || !(engine.host.value instanceof PdfCore)) {
            return out;
        }
        PdfCore pdf = (PdfCore) engine.host.value;
        float pageWidth;
        float pageHeight;
        try {
            pageWidth = pdf.pageWidth(block.pageIndex);
            pageHeight = pdf.pageHeight(block.pageIndex);
        } catch (RuntimeException e) {
            return out;
        }
        if (!(pageWidth > 0f) || !(pageHeight > 0f)) {
            return out;
        }
        float dx = out.left < 0f ? -out.left : (out.right > pageWidth ? pageWidth - out.right : 0f);
        float dy = out.top < 0f ? -out.top : (out.bottom > pageHeight ? pageHeight - out.bottom : 0f);
        out.offset(dx, dy);
        out.intersect(0f, 0f, pageWidth, pageHeight);
        return out;
    }

    /** The number typed in field, or null when it is empty or not a finite number; "," counts as ".". */
    public static Float parseField(EditText field) {
        String text = field.getText() == null ? "" : field.getText().toString().trim().replace(',', '.');
        if (text.isEmpty()) {
            return null;
        }
        try {
            float value = Float.parseFloat(text);
            return Float.isNaN(value) || Float.isInfinite(value) ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A copy of bounds with left ≤ right and top ≤ bottom. */
    public static RectF normalize(RectF bounds) {
        return new RectF(Math.min(bounds.left, bounds.right), Math.min(bounds.top, bounds.bottom),
                Math.max(bounds.left, bounds.right), Math.max(bounds.top, bounds.bottom));
    }

    /** Whether inner lies inside outer, edges included. */
    public static boolean withinBounds(RectF inner, RectF outer) {
        return inner.left >= outer.left && inner.top >= outer.top
                && inner.right <= outer.right && inner.bottom <= outer.bottom;
    }

    /** A one-line signed decimal field showing value with at most two decimals (12.5, not 12.50). */
    public static EditText createField(Context context, float value) {
        EditText field = new EditText(context);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        String text = String.format(Locale.US, "%.2f", value);
        text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        field.setText(text);
        field.setSelectAllOnFocus(true);
        return field;
    }

    /** dp in pixels for context's screen, rounded. */
    public static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Adds a row to container: the label labelRes, then field taking the rest of the width. */
    public static void addRow(LinearLayout container, int labelRes, EditText field) {
        Context context = container.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(context);
        label.setText(labelRes);
        label.setMinWidth(toPx(context, 72));
        row.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        row.addView(field, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
