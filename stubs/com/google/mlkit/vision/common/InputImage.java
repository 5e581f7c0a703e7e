// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): holds the bitmap to recognise.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** An image handed to a recogniser: a bitmap and its clockwise rotation in degrees. */
public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /** Wraps [bitmap]; [rotationDegrees] is 0, 90, 180 or 270 like the library's. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) throw new IllegalArgumentException("rotation must be a multiple of 90");
        return new InputImage(bitmap, rotationDegrees);
    }

    public int getWidth() { return bitmap.getWidth(); }

    public int getHeight() { return bitmap.getHeight(); }
}
