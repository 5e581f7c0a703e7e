/*
 * Stores x, y and an int color in final fields set once in the constructor, so a Vertex never
 * changes after creation.
 */
package geometry;

/**
 * Immutable point with color information.
 */
public final class Vertex {
    public final float x;
    public final float y;
    public final int color;

    public Vertex(final float x, final float y, final int color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
