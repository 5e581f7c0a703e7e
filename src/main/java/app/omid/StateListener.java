/*
 * Callback taking a new boolean state; AppStateNotifier implements it.
 */
package app.omid;

public interface StateListener {
    void onStateChanged(boolean state);
}
