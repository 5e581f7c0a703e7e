package app.pdf.render;

/**
 * Marks who the document view reports annotation changes to (the viewer activity, through
 * {@link DocumentActivityHolder}); the engine keeps it as its view host.
 */
public interface AnnotationChangeListener {
}
