package anchors;

import android.graphics.Matrix;
import android.graphics.RectF;

import anchor.AnchorKind;

/**
 * The clip of an image: its shape, the clip frame (in page space), the image matrix the frame is
 * tied to, and the pivot and rotation the crop tool works with. An anchor never changes; every
 * edit makes a new one.
 *
 * <p>A disabled anchor ({@link #none()}) means the image has no clip. The callers name the same
 * values differently, so each is reachable under those names too: the frame as {@link #rect},
 * {@link #shape}, {@link #source}, {@link #reference} and {@link #base}; "has a clip" as
 * {@link #valid}, {@link #present}, {@link #precomputed}, {@link #active} and {@link #locked};
 * pivot and rotation as {@link #style}, {@link #options} and {@link #extras}.
 */
public final class Anchor {

    public final AnchorKind kind;
    public final RectF frame;
    public final RectF rect;
    public final RectF shape;
    public final RectF source;
    public final RectF reference;
    public final RectF base;
    public final Matrix matrix;
    public final float pivotX;
    public final float pivotY;
    public final int rotation;
    public final float style;
    public final float options;
    public final int extras;
    public final boolean enabled;
    public final boolean valid;
    public final boolean present;
    public final boolean precomputed;
    public final boolean active;
    public final boolean locked;

    private Anchor(AnchorKind kind, RectF frame, Matrix matrix, float pivotX, float pivotY, int rotation, boolean enabled) {
        this.kind = kind;
        this.frame = frame;
        this.rect = frame;
        this.shape = frame;
        this.source = frame;
        this.reference = frame;
        this.base = frame;
        this.matrix = matrix;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.rotation = rotation;
        this.style = pivotX;
        this.options = pivotY;
        this.extras = rotation;
        this.enabled = enabled;
        this.valid = enabled;
        this.present = enabled;
        this.precomputed = enabled;
        this.active = enabled;
        this.locked = enabled;
    }

    /** A clip of {@code kind} over {@code frame}, tied to the image {@code matrix}. */
    public static Anchor of(AnchorKind kind, RectF frame, Matrix matrix, float pivotX, float pivotY, int rotation) {
        return new Anchor(kind, new RectF(frame), new Matrix(matrix), pivotX, pivotY, rotation, true);
    }

    /** Same as {@link #of}. */
    public static Anchor create(AnchorKind kind, RectF frame, Matrix matrix, float pivotX, float pivotY, int rotation) {
        return of(kind, frame, matrix, pivotX, pivotY, rotation);
    }

    /** No clip: a rectangle over nothing, identity matrix, disabled. */
    public static Anchor none() {
        return new Anchor(AnchorKind.RECT, new RectF(), new Matrix(), 0f, 0f, 0, false);
    }

    /** Same as {@link #none()}. */
    public static Anchor empty() {
        return none();
    }

    /** Same as {@link #none()}. */
    public static Anchor createDefault() {
        return none();
    }

    /** This clip over {@code frame}, tied to {@code matrix}; shape, pivot, rotation and state kept. */
    public Anchor rebase(RectF frame, Matrix matrix) {
        return new Anchor(kind, new RectF(frame), new Matrix(matrix), pivotX, pivotY, rotation, enabled);
    }

    /** Same as {@link #rebase}. */
    public Anchor withMatrix(RectF frame, Matrix matrix) {
        return rebase(frame, matrix);
    }

    /** Same as {@link #rebase}. */
    public Anchor withTransform(RectF frame, Matrix matrix) {
        return rebase(frame, matrix);
    }

    /**
     * The clip after the image moved by {@code delta} (page space): the frame is mapped by delta
     * and the matrix gets delta appended.
     */
    public Anchor transformed(RectF frame, Matrix delta) {
        RectF moved = new RectF(frame);
        delta.mapRect(moved);
        Matrix next = new Matrix(matrix);
        next.postConcat(delta);
        return new Anchor(kind, moved, next, pivotX, pivotY, rotation, enabled);
    }

    /**
     * The clip after the block was moved or resized from {@code from} to {@code to} and its image
     * now has {@code matrix}: the frame follows the block (mapped rect to rect).
     */
    public Anchor remap(Matrix matrix, RectF from, RectF to) {
        Matrix fit = new Matrix();
        fit.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
        RectF moved = new RectF(frame);
        fit.mapRect(moved);
        return new Anchor(kind, moved, new Matrix(matrix), pivotX, pivotY, rotation, enabled);
    }

    @Override
    public String toString() {
        return "Anchor{" + kind + (enabled ? "" : " off") + " frame=" + frame.toShortString() + "}";
    }
}
