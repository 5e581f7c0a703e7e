package app.pdf.render;

/**
 * Who shows the details of a comment the user tapped on a page (the viewer chrome's comment
 * panel, through {@link ChromeLayoutManager}). Page views keep it as their comment detail host.
 */
public interface AnnotationActionCallback {
}
