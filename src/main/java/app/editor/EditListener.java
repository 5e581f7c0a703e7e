package app.editor;

/** Start and finish notifications for one queued edit. */
public interface EditListener {
    /**
     * Called when a queued edit begins.
     */
    void onStart();

    /**
     * Called when a queued edit ends.
     */
    void onFinish();
}
