package geometry;

import annotation.AnnotQuad;

/**
 * Shape with its vertex array cached.
 */
public final class ShapeWrapper {
    public final AnnotQuad shape;
    public final float[] vertices;
    public ShapeWrapper(final AnnotQuad shape) {
        this.shape = shape;
        // Taken once here. update reuses this array for every point it tests.
        vertices = shape.toFloatArray();
    }
}
