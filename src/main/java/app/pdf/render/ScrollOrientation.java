package app.pdf.render;

/**
 * The axis along which the pages scroll.
 */
public enum ScrollOrientation {
    Horizontal,
    Vertical
}
