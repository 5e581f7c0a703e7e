package dispatch;

/**
 * Waits for a mode tool to finish its pending work before the reader leaves the mode (for the
 * comment tool, sending the note text still being edited): {@link #complete} is called once,
 * with true when the work went through or there was none, false when it could not be sent.
 */
public interface HideLoadingRunnable {
    void complete(boolean done);
}
