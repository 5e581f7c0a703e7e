/*
 * Keeps the Application a ViewModel was built with and returns it on request.
 */
package androidx.lifecycle

import android.app.Application

abstract class AndroidViewModel(application:Application):ViewModel()
{
    private val application:Application

    init {
        this.application = application
    }

    @Suppress("UNCHECKED_CAST")
    open fun <T:Application> getApplication(): T {
        // The cast is unchecked, so a wrong T fails only where the result is used.
        return application as T
    }
}
