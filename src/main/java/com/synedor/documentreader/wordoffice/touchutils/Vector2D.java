/*
 * PointF subclass adding only a static int ZERO, set to 0.
 */
package com.synedor.documentreader.wordoffice.touchutils;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public static final int ZERO;

    static {
        ZERO = 0;
    }
}
