package adflow

import android.app.Activity
import functions.Action

/**
 * What happens after a back press once the interstitial flow is over: [proceed] runs whether the
 * ad was shown, skipped for a premium user, failed, or none was ready.
 *
 * The ad callbacks may report more than once (a dismissal after a failed show), so the step runs
 * only the first time. [kind] names the screen's step: 2 leaves the screen.
 */
class AdGate(val activity: Activity, val kind: Int) : Action {

    private var done = false

    /** Runs the step after the ad, once; later calls do nothing. */
    fun proceed() {
        if (done) return
        done = true
        if (kind == 2 && !activity.isFinishing) activity.finish()
    }

    /** Called by the ad callbacks: same as [proceed]. */
    override fun invoke(): Any {
        proceed()
        return Unit
    }
}
