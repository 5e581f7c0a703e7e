package blocks;

import android.graphics.Matrix;
import android.graphics.RectF;
import anchors.Anchor;
import model.TextStyle;

/**
 * One content block of a PDF page as the editor engine lists it: a run of text or a placed image,
 * with where it stands on the page and what the editor may do with it. The editor keeps the
 * active block in its edit state and hands it to the tasks that change it.
 */
public final class TextBlock {
    /** {@link #type} of a text block. */
    public static final int TYPE_TEXT = 1;
    /** {@link #type} of an image block. */
    public static final int TYPE_IMAGE = 2;

    /** Zero-based page the block is on. */
    public final int pageIndex;
    /** The block's index among the page's blocks, as the engine numbers them. */
    public int blockIndex;
    /** {@link #TYPE_TEXT} or {@link #TYPE_IMAGE}. */
    public final int type;
    /** Where the block stands now, in page coordinates; moved and resized as the user edits. */
    public final RectF bounds;
    /** Where the block stood when it was loaded, so that a move can be undone or compared. */
    public final RectF originalBounds;
    /** The block's text; empty for an image. */
    public String text;
    /** The text as loaded, before any edit. */
    public final String originalText;
    /** Style of a text block; null for an image. */
    public TextStyle style;
    /** Engine object index of an image block's picture; -1 for text. */
    public final int imageObjectIndex;
    /** An image block's placement matrix (page space); null when the engine gives none. */
    public Matrix matrix;
    /** Number of laid out lines of a text block. */
    public int lineCount;
    /** Whether a text block wraps inside its bounds. */
    public boolean wrapped;
    /** Whether a text block runs vertically. */
    public boolean vertical;
    /** Whether an image block carries a soft mask. */
    public boolean hasMask;
    /** Locked blocks are shown but can't be edited, moved or deleted. */
    public boolean locked;
    /** An image block's clip frame; null for none. */
    public Anchor anchor;
    /** List style of a text block's paragraphs (0 none). */
    public int listStyle;
    /** Set when the engine drew the block with a stand-in for a font the PDF lacks. */
    public boolean fontSubstituted;
    /** Name of the font the PDF asked for, when {@link #fontSubstituted}. */
    public String substituteFont;
    /**
     * Area a text block's text takes inside its bounds, in page coordinates; starts as the
     * bounds. A move shifts it with the block, a resize sets it to the new bounds.
     */
    public final RectF contentBounds;
    /** Whether the block is shown on the page; hidden layers can't be dragged in the layer list. */
    public boolean visible = true;
    /** Pinned text blocks keep their place in the layer list and show there as not movable. */
    public boolean pinned;

    public TextBlock(int pageIndex, int blockIndex, int type, RectF bounds, String text,
            TextStyle style, int imageObjectIndex, RectF originalBounds, Matrix matrix) {
        this.pageIndex = pageIndex;
        this.blockIndex = blockIndex;
        this.type = type;
        // Both rects are copied: callers often pass one rect for both, and the two must move apart.
        this.bounds = bounds != null ? new RectF(bounds) : new RectF();
        this.originalBounds = originalBounds != null ? new RectF(originalBounds) : new RectF(this.bounds);
        this.text = text != null ? text : "";
        this.originalText = this.text;
        this.style = style;
        this.imageObjectIndex = imageObjectIndex;
        this.matrix = matrix;
        this.contentBounds = new RectF(this.bounds);
    }

    public boolean isText() {
        return type == TYPE_TEXT;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    /** A block the user may change: not locked by the document. */
    public boolean isEditable() {
        return !locked;
    }

    /** A text block holding at least one character. */
    public boolean hasText() {
        return isText() && text != null && text.length() > 0;
    }

    /** Whether the block has an area on the page. */
    public boolean hasBounds() {
        return !bounds.isEmpty();
    }

    /** A block that still points at a real engine block with an area on the page. */
    public boolean isValid() {
        return pageIndex >= 0 && blockIndex >= 0 && hasBounds();
    }

    /**
     * Whether the placement matrix turns or skews the block, so that its axis-aligned bounds
     * don't outline it and the editor has to draw and hit-test it through the matrix.
     */
    public boolean isRotated() {
        if (matrix == null) {
            return false;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        return Math.abs(v[Matrix.MSKEW_X]) > 1e-4f || Math.abs(v[Matrix.MSKEW_Y]) > 1e-4f
                || v[Matrix.MSCALE_X] < 0f || v[Matrix.MSCALE_Y] < 0f;
    }

    public boolean hasSubstitutedFont() {
        return fontSubstituted && substituteFont != null;
    }
}
