package app.pdf.render;

/**
 * One row of the viewer's table of contents: the bookmark title, indented four spaces per outline
 * level, and the 0-based page it leads to.
 */
public final class OutlineItem {
    public String title;
    public int page;
}
