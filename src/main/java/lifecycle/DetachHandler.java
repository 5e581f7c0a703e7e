package lifecycle;

/** Something tied to a view that must let go of its resources once the view leaves the window. */
public interface DetachHandler {

    /** Releases what was held for the attached view. */
    void release();
}
