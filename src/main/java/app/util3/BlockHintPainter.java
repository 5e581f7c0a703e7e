package app.util3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.synedor.documentreader.wordoffice.R;

import app.editor.EditState;
import app.editor.EditorPaints;
import app.pdf.render.ReaderGestureHandler;

/**
 * Draws the small extras around a selected block in the direct editor (BlockRenderer,
 * TextEditOverlay):
 * <ul>
 * <li>{@link #draw} kind 1, a text block selected but not in edit: the "One tap to edit" hint in
 * a pill above the block (below it when there is no room above), since a second tap starts
 * editing.</li>
 * <li>{@link #drawHandles} kind 2, an image: the rotation handle, a dot 28 dp above the top
 * centre joined to the frame by a line. EditorController hit-tests it at that spot (handle
 * 8).</li>
 * </ul>
 * Any other kind draws nothing more than the frame BlockRenderer already drew.
 */
public final class BlockHintPainter {
    public final ReaderGestureHandler view;
    public final EditState state;
    public final EditorPaints paints;
    private final Paint hintPaint;

    public BlockHintPainter(ReaderGestureHandler view, EditState state, EditorPaints paints) {
        this.view = view;
        this.state = state;
        this.paints = paints;
        this.hintPaint = new Paint(paints.labelPaint);
        this.hintPaint.setTextSize(12f * paints.density());
    }

    /** Draws the hint of {@code kind} for a block framed by {@code bounds} (view coordinates). */
    public void draw(Canvas canvas, RectF bounds, int kind) {
        if (kind != 1 || bounds == null || bounds.isEmpty()) {
            return;
        }
        float d = paints.density();
        String text = view.getResources().getString(R.string.onetap_to_edit);
        float width = hintPaint.measureText(text) + 20f * d;
        float height = 24f * d;
        float gap = 8f * d;
        float top = bounds.top - gap - height;
        if (top < view.topChromeInset) {
            top = bounds.bottom + gap;
        }
        float left = bounds.centerX() - width / 2f;
        left = Math.max(0f, Math.min(left, view.getWidth() - width));
        RectF pill = new RectF(left, top, left + width, top + height);
        canvas.drawRoundRect(pill, height / 2f, height / 2f, paints.surfacePaint);
        Paint.FontMetrics metrics = hintPaint.getFontMetrics();
        canvas.drawText(text, pill.centerX(), pill.centerY() - (metrics.ascent + metrics.descent) / 2f, hintPaint);
    }

    /** Draws the extra handles of {@code kind} for a block framed by {@code bounds} (view coordinates). */
    public void drawHandles(Canvas canvas, RectF bounds, int kind) {
        if (kind != 2 || bounds == null || bounds.isEmpty()) {
            return;
        }
        float d = paints.density();
        float x = bounds.centerX();
        float y = bounds.top - 28f * d;
        canvas.drawLine(x, bounds.top, x, y, paints.selectionStrokePaint);
        float radius = 4f * d;
        canvas.drawCircle(x, y, radius, paints.accentFillPaint);
        canvas.drawCircle(x, y, radius, paints.selectionStrokePaint);
    }
}
