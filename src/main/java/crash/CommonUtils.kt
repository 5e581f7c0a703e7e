package crash

import android.util.Log
import java.io.Closeable
import java.io.IOException

/** Small helpers shared by the crash-reporting code. */
object CommonUtils {
    /**
     * Closes [closeable] if it is not null; a failure to close is logged with [message] instead
     * of thrown, so cleanup in a finally block never hides the original outcome.
     */
    @JvmStatic
    fun closeOrLog(closeable: Closeable?, message: String) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                Log.e("FirebaseCrashlytics", message, e)
            }
        }
    }
}
