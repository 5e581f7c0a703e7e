/*
 * Declares an AndroidViewModel that holds no state and adds no behavior.
 */
package com.briteto.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class DocumentViewModel(application: Application) : AndroidViewModel(application) {
}
