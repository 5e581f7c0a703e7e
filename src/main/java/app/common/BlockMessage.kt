package app.common

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.work.Logger
import androidx.work.impl.ExecutionListener
import androidx.work.impl.WorkerWrapper

/**
 * One class serving two callers, told apart by [kind]:
 * - [KIND_INSETS] (12): the premium screen's (PremiumV2Activity) window-insets listener. The root
 *   view is padded by the system bars, as callbacks.ValueCallback kind 13 does for
 *   PremiumV3Activity, so the edge-to-edge screen keeps its buttons clear of the bars.
 * - [KIND_PROCESSOR] (0): the app's copy of the state WorkManager's Processor keeps of the work it
 *   runs: its [lock], the [listeners] told when a work finishes, and the [running] workers by work
 *   spec id. DispatchTask kind 0 and DispatchRunnable kind 0 (the copies of the Processor's
 *   completion steps) read it; every access goes under [lock].
 */
class BlockMessage(@JvmField val kind: Int) : OnApplyWindowInsetsListener {

    /** A processor's state, empty until work is started. */
    constructor() : this(KIND_PROCESSOR)

    /** Guards [listeners] and [running]. */
    @JvmField
    val lock = Any()

    /** Told, in order, when a work finishes and whether it must be rescheduled. */
    @JvmField
    val listeners = ArrayList<ExecutionListener>()

    /** The worker of each running work, by work spec id. */
    @JvmField
    val running = HashMap<String, WorkerWrapper>()

    /** The worker running the work [workSpecId], or null when none is. Call under [lock]. */
    fun findTask(workSpecId: String): WorkerWrapper? = running[workSpecId]

    /** Forgets the worker of [workSpecId] once it finished; returns it, or null. Call under [lock]. */
    fun removeTask(workSpecId: String): WorkerWrapper? = running.remove(workSpecId)

    /** Kind 12: pads [v] by the system bars and passes the insets on unchanged. */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    companion object {
        const val KIND_PROCESSOR = 0
        const val KIND_INSETS = 12

        /** The log tag of the processor's messages, as WorkManager tags its Processor's. */
        @JvmField
        val TAG: String = Logger.tagWithPrefix("Processor")
    }
}
