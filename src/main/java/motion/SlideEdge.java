/*
 * Four edge directions, each paired with a fixed int value from 1 to 4.
 */
package motion;

public enum SlideEdge {
    LEFT_TO_RIGHT(1),
    RIGHT_TO_LEFT(2),
    TOP_TO_BOTTOM(3),
    BOTTOM_TO_END(4);

    public final int value;

    SlideEdge(int value) {
        this.value = value;
    }
}
