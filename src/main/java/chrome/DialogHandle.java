package chrome;

/**
 * A sheet on screen as seen by the code that opened it: it can be closed, told whether the user
 * may cancel it, and moved to a final state.
 *
 * <p>Reasons and states: 1 the user cancelled (back, a tap outside or a drag down), 2 the sheet's
 * work is done and it closes for good.
 */
public interface DialogHandle {

    /** Closes the sheet for {@code reason}. */
    void dismiss(int reason);

    /** Lets the user cancel the sheet (true) or holds cancelling back while work runs (false). */
    void setCancelEnabled(boolean enabled);

    /** Moves the sheet to {@code state}; a plain sheet simply closes with that reason. */
    default void setState(int state) {
        dismiss(state);
    }

    /** Same as {@link #setState(int)}. */
    default void setStatus(int state) {
        setState(state);
    }
}
