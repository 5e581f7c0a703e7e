package region;

/**
 * A band that ScannerUtils.splitBands has opened and not yet closed: its first row and first
 * column are known when the first dark column is met; x1 and y1 are set when the band ends.
 */
public class OpenBounds extends Bounds {

    public OpenBounds(int y0, int x0) {
        this.y0 = y0;
        this.x0 = x0;
    }
}
