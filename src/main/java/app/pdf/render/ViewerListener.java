/*
 * Declares an empty viewer listener interface that has no methods.
 */
package app.pdf.render;

public interface ViewerListener {

}
