package callback;

/**
 * The viewer chrome as its parts see it: the object that lays the bars out and refreshes them
 * ({@code app.pdf.render.ChromeLayoutManager} implements it). Like
 * {@code app.pdf.render.AnnotationActionCallback}, it only marks the role; callers reach the
 * chrome through its class.
 */
public interface ChromeCallback {
}
