/*
 * Holds one drawn stroke: its Path, its list of points with a count, and its width.
 */
package app.pdf.render2;

import android.graphics.Path;

import java.util.ArrayList;

public final class InkStroke {
    public final Path path = new Path();
    public final ArrayList points = new ArrayList();
    public int pointCount;
    public float width;
}
