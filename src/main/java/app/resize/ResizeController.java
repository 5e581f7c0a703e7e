package app.resize;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.synedor.documentreader.wordoffice.R;

import app.editor.EditState;
import app.editor.EditorPaints;
import app.editor.TextEditOverlay;
import app.pdf.render.ReaderGestureHandler;

/**
 * The text selection's handles and action menu, drawn over the text being edited
 * (BlockRenderer.drawBlock) and hit-tested by EditorController's touch handling.
 *
 * <p>While a text is edited and part of it is selected, a handle hangs under each end of the
 * selection ({@link #handleLeft}, {@link #handleRight}: their touch rects in view coordinates)
 * and a menu stands above it (below it when there is no room). The menu's items carry the action
 * codes EditorController applies on release: 1 delete the selected range, 3 paste, 4 select all,
 * 2 close the menu. Without a selection the menu shows (paste, select all, close) only while
 * {@code EditState.menuShown} asks for it.
 */
public final class ResizeController {
    public final ReaderGestureHandler host;
    /** The editor state whose selection is drawn (an app.editor.EditState). */
    public final Object editState;
    public final EditorPaints paints;
    public final TextEditOverlay overlay;
    /** Touch rect of the handle under the selection's start; empty while none is drawn. */
    public final RectF handleLeft = new RectF();
    /** Touch rect of the handle under the selection's end; empty while none is drawn. */
    public final RectF handleRight = new RectF();

    private final Paint menuLabelPaint;
    private final RectF[] itemRects = {new RectF(), new RectF(), new RectF(), new RectF()};
    private final int[] itemActions = new int[4];
    private final int[] itemLabels = new int[4];
    private int itemCount;

    public ResizeController(ReaderGestureHandler host, EditState state, EditorPaints paints, TextEditOverlay overlay) {
        this.host = host;
        this.editState = state;
        this.paints = paints;
        this.overlay = overlay;
        this.menuLabelPaint = new Paint(paints.labelPaint);
        this.menuLabelPaint.setTextSize(13f * paints.density());
    }

    /**
     * The menu item under ({@code x}, {@code y}) in view coordinates, as its action code (1
     * delete, 2 close, 3 paste, 4 select all); 0 when the point is on no item or no menu is
     * shown.
     */
    public int hitTest(float x, float y) {
        for (int i = 0; i < itemCount; i++) {
            if (itemRects[i].contains(x, y)) {
                return itemActions[i];
            }
        }
        return 0;
    }

    /** Draws the handles and the menu for the current selection, and keeps their rects for hitTest. */
    public void draw(Canvas canvas) {
        handleLeft.setEmpty();
        handleRight.setEmpty();
        itemCount = 0;
        EditState state = (EditState) editState;
        if (!state.isLoading) {
            return;
        }
        boolean distinct = state.selectionState.isDistinct();
        RectF anchor = null;
        if (distinct && state.hasSelectionRect()) {
            anchor = overlay.mapToView(state.selectionRect());
        }
        if (anchor == null && (distinct || state.menuShown)) {
            anchor = overlay.getContentBounds();
        }
        if (anchor == null || anchor.isEmpty()) {
            return;
        }
        float d = paints.density();
        if (distinct) {
            float radius = 7f * d;
            float touch = 16f * d;
            canvas.drawCircle(anchor.left, anchor.bottom + radius, radius, paints.accentFillPaint);
            canvas.drawCircle(anchor.right, anchor.bottom + radius, radius, paints.accentFillPaint);
            handleLeft.set(anchor.left - touch, anchor.bottom, anchor.left + touch, anchor.bottom + 2f * touch);
            handleRight.set(anchor.right - touch, anchor.bottom, anchor.right + touch, anchor.bottom + 2f * touch);
        }
        if (distinct) {
            addItem(1, R.string.chrome_context_delete);
        }
        addItem(3, R.string.sh_paste);
        addItem(4, R.string.office_pdf_select_all);
        addItem(2, R.string.chrome_sheet_close);
        layoutAndDrawMenu(canvas, anchor, d);
    }

    private void addItem(int action, int label) {
        itemActions[itemCount] = action;
        itemLabels[itemCount] = label;
        itemCount++;
    }

    /**
     * Lays the items out in one row centred over the anchor, 12 dp above it (or 24 dp below its
     * bottom handles when the row would leave the view's top), kept inside the view's width.
     */
    private void layoutAndDrawMenu(Canvas canvas, RectF anchor, float d) {
        String[] labels = new String[itemCount];
        float padding = 12f * d;
        float height = 36f * d;
        float total = 0f;
        for (int i = 0; i < itemCount; i++) {
            labels[i] = host.getResources().getString(itemLabels[i]);
            total += menuLabelPaint.measureText(labels[i]) + 2f * padding;
        }
        float top = anchor.top - 12f * d - height;
        if (top < host.topChromeInset) {
            top = anchor.bottom + 24f * d;
        }
        float left = anchor.centerX() - total / 2f;
        left = Math.max(0f, Math.min(left, host.getWidth() - total));
        RectF menu = new RectF(left, top, left + total, top + height);
        float corner = 8f * d;
        canvas.drawRoundRect(menu, corner, corner, paints.surfacePaint);
        canvas.drawRoundRect(menu, corner, corner, paints.hairlinePaint);
        Paint.FontMetrics metrics = menuLabelPaint.getFontMetrics();
        float baseline = menu.centerY() - (metrics.ascent + metrics.descent) / 2f;
        float x = left;
        for (int i = 0; i < itemCount; i++) {
            float width = menuLabelPaint.measureText(labels[i]) + 2f * padding;
            itemRects[i].set(x, top, x + width, top + height);
            canvas.drawText(labels[i], x + width / 2f, baseline, menuLabelPaint);
            x += width;
        }
    }
}
