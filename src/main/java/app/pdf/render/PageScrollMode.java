/*
 * Chooses between showing one page at a time and scrolling through pages continuously.
 */
package app.pdf.render;

public enum PageScrollMode {
    PageByPage,
    Continuous
}
