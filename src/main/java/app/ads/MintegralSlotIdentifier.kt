package app.ads

/**
 * Unique identifier for a Mintegral ad slot.
 *
 * @param adUnitId      Ad unit id for the Mintegral ad slot.
 * @param placementId   Mintegral placement id for the ad slot.
 */
data class MintegralSlotIdentifier(val adUnitId: String, val placementId: String)
