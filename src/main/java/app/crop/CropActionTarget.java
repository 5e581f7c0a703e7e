package app.crop;

/**
 * What the crop tool bar reports to: the crop overlay ({@link CropOverlay}), which attaches
 * itself. It declares nothing; the bar's handlers drive the overlay directly.
 */
public interface CropActionTarget {
}
