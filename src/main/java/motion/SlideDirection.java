/*
 * Two directions, each paired with a fixed int value of 1 or 2.
 */
package motion;

public enum SlideDirection {
    TO_RIGHT(1),
    TO_LEFT(2);

    public final int value;

    SlideDirection(int value) {
        this.value = value;
    }
}
