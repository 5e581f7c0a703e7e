package app.stamp;

/**
 * Who opens the colour sheet for a selected visual stamp (comment or signature stamp) on a page.
 * The viewer chrome's panel does it, reached through {@code app.pdf.render.ChromeLayoutManager};
 * page views keep the host and close its sheet when a new host replaces it.
 */
public interface StampSheetHost {
}
