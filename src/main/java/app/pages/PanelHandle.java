package app.pages;

/**
 * Marks an object the reader's panels hold and hand back without knowing its class: the source of
 * page thumbnails, the listener of a chrome menu, the home screen. The holder casts it back to
 * the class it expects.
 */
public interface PanelHandle {
}
