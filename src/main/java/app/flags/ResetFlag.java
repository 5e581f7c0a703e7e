package app.flags;

/**
 * A flag raised by a change and lowered when the change is saved or dropped: the reader's
 * "unsaved changes" mark.
 */
public final class ResetFlag {
    public volatile boolean value;
}
