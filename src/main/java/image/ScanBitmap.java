package image;

import android.graphics.Bitmap;

/**
 * A scanned page's bitmap as ScannerUtils' trimming and band-splitting helpers read it, pixel
 * by pixel through {@link #bitmap}.
 */
public class ScanBitmap {

    public final Bitmap bitmap;

    public ScanBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
