package activityresult

/**
 * Receives the result of an activity-result request, e.g. the images picked for the scanner. The
 * result's type depends on the request: one Uri for a single pick, a list of Uris for several.
 */
interface ResultCallback {
    /** Called once with the request's result; null when nothing was picked. */
    fun onResult(uri: Any?)
}
