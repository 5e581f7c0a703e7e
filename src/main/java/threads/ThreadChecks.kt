package threads

import android.os.Looper

/** Thread assertions for code that must only touch views and lifecycles from the UI thread. */
object ThreadChecks {
    /**
     * Throws [IllegalArgumentException] when called off the main thread, so a request manager
     * lookup made from a worker fails loudly instead of racing the fragment lifecycle.
     */
    @JvmStatic
    fun assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalArgumentException("You must call this method on the main thread")
        }
    }
}
