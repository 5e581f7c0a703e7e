/*
 * Declares an AndroidViewModel that only holds the Application it is given and adds no members.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class ApplicationViewModelFactory(application: Application) : AndroidViewModel(application)
