/*
 * Holds two fixed colour ints, built with Color.rgb, for shared use.
 */
package app.pdf.render;

import android.graphics.Color;

public abstract class ReaderColors {
    public static final int colorNavy = Color.rgb(17, 43, 92);
    public static final int colorSlate = Color.rgb(80, 100, 140);
}
