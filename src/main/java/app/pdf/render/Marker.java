/*
 * Declares no methods; a class implements it only to carry this type.
 */
package app.pdf.render;

public interface Marker {
}
