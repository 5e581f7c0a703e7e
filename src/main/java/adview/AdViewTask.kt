package adview

/**
 * A deferred step of an [AdViewController], posted to its activity's UI thread. Kind 0 (the only
 * one) tears every ad down after the user turned ads off.
 */
class AdViewTask(private val controller: AdViewController, private val kind: Int) : Runnable {
    override fun run() {
        controller.destroyAll()
    }
}
