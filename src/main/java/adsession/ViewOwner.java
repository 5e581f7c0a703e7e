package adsession;

/**
 * Why a view drawn over an ad is allowed to cover it, reported with the view so that measurement
 * doesn't count it against the ad's visibility.
 */
public enum ViewOwner {
    /** Player controls over a video ad. */
    VIDEO_CONTROLS,
    /** The ad's close button. */
    CLOSE_AD,
    /** A view that is present but not visible (transparent, zero size). */
    NOT_VISIBLE,
    /** Any other reason; the custom id says which. */
    OTHER
}
