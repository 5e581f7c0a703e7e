/*
 * Orders sizes by how far their shorter side is from a target; for a target of 480, 640x480 scores
 * 0 and 1280x720 scores 240, so 640x480 sorts first.
 */
package app.camera;

import android.util.Size;

import java.util.Comparator;

public final class SizeDistanceComparator implements Comparator {
    public final int targetSize;

    public SizeDistanceComparator(int i) {
        targetSize = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Size primary = (Size) obj;
        Size secondary = (Size) obj2;

        int pShort = Math.min(primary.getWidth(), primary.getHeight());
        int sShort = Math.min(secondary.getWidth(), secondary.getHeight());

        return Integer.compare(Math.abs(pShort - targetSize), Math.abs(sShort - targetSize));
    }
}
