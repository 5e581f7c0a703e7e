package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The scanner screen's view model: created with the screen (BaseScannerActivity) and kept
 * across configuration changes; it holds no state of its own yet.
 */
class ScanViewModel : ViewModel()
