/*
 * Callback that receives the reason code an overlay reports when it closes.
 */
package chrome;

public interface DismissListener {
    void onDismiss(int reason);
}
