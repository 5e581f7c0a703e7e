package region;

/**
 * A pixel region of a scanned bitmap: columns x0 (inclusive) to x1 (exclusive) and rows y0 to
 * y1. The trimming and band-splitting helpers move its edges in place.
 */
public class Bounds {

    public int x0;
    public int y0;
    public int x1;
    public int y1;
}
