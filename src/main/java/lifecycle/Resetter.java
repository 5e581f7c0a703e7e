package lifecycle;

/** Something that can be told to drop back to its starting state, e.g. when the holder it serves is reused. */
public interface Resetter {

    /** Returns this object to its starting state. */
    void onReset();
}
