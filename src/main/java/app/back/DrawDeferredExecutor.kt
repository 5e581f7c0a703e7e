/*
 * Runs a submitted Runnable around the activity's next draw, keeping only the latest command in
 * `pending`. Once listenForDraw has registered the listener, execute forces a redraw and onDraw
 * runs the command. Otherwise TaskRunner kind 0 runs it on the next animation frame. The listener
 * stops listening and removes itself through run once a full draw is reported, or on a draw with
 * nothing pending after the deadline set ten seconds after construction.
 */
package app.back

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

class DrawDeferredExecutor(val activity: androidx.activity.ComponentActivity) : java.util.concurrent.Executor, ViewTreeObserver.OnDrawListener, Runnable {
    val deadline = SystemClock.uptimeMillis() + 10_000L
    var pending: Runnable? = null
    var listening = false

    fun listenForDraw(decorView: View) {
        if (listening) return
        listening = true
        decorView.viewTreeObserver.addOnDrawListener(this)
    }

    override fun execute(command: Runnable) {
        pending = command
        val decorView = activity.getWindow().getDecorView()
        if (listening) {
            // Only the main thread may call invalidate directly, so other threads use
            // postInvalidate.
            if (Looper.myLooper() == Looper.getMainLooper()) decorView.invalidate() else decorView.postInvalidate()
        } else {
            decorView.postOnAnimation(TaskRunner(this, 0))
        }
    }

    override fun onDraw() {
        val command = pending
        if (command != null) {
            command.run()
            pending = null
            val reporter = activity.fullyDrawnReporter
            val fullyDrawn = reporter.isFullyDrawnReported
            if (fullyDrawn) {
                listening = false
                // The removal is posted instead of done inside onDraw, so the observer is not
                // changed while it dispatches draw callbacks.
                activity.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > deadline) {
            listening = false
            activity.window.decorView.post(this)
        }
    }

    override fun run() {
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }
}
