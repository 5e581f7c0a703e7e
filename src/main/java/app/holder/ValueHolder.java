package app.holder;

/**
 * A value with an int and a flag beside it, handed from one step of the PDF viewer to a later
 * one. Two kinds are made:
 * <ul>
 * <li>the soft-input restorer: {@link #target} the activity, {@link #intValue} the window's
 * soft-input mode before the document opened, {@link #flag} set once that mode is back;</li>
 * <li>the page-image export options: {@link #target} the selected pages (int[]),
 * {@link #intValue} the format (1 JPEG, 2 PNG), {@link #flag} high quality.</li>
 * </ul>
 */
public final class ValueHolder {
    /** What the value belongs to or selects. */
    public final Object target;
    /** The int that goes with it. */
    public final int intValue;
    /** Set by whoever finishes with the value, or a yes/no option of it. */
    public boolean flag;

    public ValueHolder(Object target, int intValue) {
        this.target = target;
        this.intValue = intValue;
    }
}
