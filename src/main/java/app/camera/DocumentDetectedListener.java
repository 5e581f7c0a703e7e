package app.camera;

/**
 * Told when the document camera finds a page in the preview. The view keeps no listener yet
 * (setOnDocumentDetectedListener takes one for the screens that set it), so nothing is called.
 */
public interface DocumentDetectedListener {
}
