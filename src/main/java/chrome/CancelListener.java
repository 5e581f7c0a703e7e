package chrome;

/**
 * Listener for the sign place bar's cancel button.
 */
public interface CancelListener {

    /** Called when the user cancels sign placement. */
    void onCancel();
}
