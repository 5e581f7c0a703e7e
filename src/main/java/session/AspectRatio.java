package session;

/**
 * Picture shapes the document camera can offer, as width by height of a portrait frame. The
 * camera view keeps those whose ratio the device's preview and capture sizes both support.
 */
public enum AspectRatio {
    RATIO_3_4(3, 4),
    RATIO_9_16(9, 16),
    RATIO_1_1(1, 1);

    public final int width;
    public final int height;

    AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
