package app.visibility;

/** Reacts to foreground state transitions. */
public interface ForegroundListener {

    void onForegroundChanged(boolean foreground);
}
