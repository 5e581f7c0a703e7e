package viewer;

/**
 * Told when the work an ebook viewer waits for before it closes (the back-press ad flow) has
 * finished, so the viewer can close for good.
 */
public interface DocsScanListener {
    /** Called once the awaited work is over; [finished] says whether it ran to its end. */
    void onScanFinished(boolean finished);
}
