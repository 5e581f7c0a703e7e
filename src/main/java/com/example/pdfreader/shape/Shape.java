/*
 * Contract for a drawable shape: startShape, moveShape and stopShape carry a pointer gesture, and
 * draw paints the current shape onto a canvas.
 */
package com.example.pdfreader.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.jetbrains.annotations.NotNull;

public interface Shape {


    void draw(@NotNull Canvas canvas, @NotNull Paint paint);


    void moveShape(float x, float y);

    void startShape(float x, float y);

    void stopShape();
}
