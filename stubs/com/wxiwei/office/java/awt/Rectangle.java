// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.java.awt;

/** A rectangle in pixels. */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
