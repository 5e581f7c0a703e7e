package app.viewmodel

import android.app.Application
import androidx.lifecycle.a_2

/**
 * Adds nothing beyond handing the application to its superclass.
 */
class ApplicationViewModelFactory(application: Application) : a_2(application)
