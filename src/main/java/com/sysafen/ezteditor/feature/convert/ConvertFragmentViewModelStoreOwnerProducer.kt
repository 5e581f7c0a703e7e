package com.sysafen.ezteditor.feature.convert

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Casts whatever the producer returns to a ViewModelStoreOwner; any other type throws
 * ClassCastException.
 */
private class ConvertFragmentViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Any,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner =
        (ownerProducer() as ViewModelStoreOwner)
}
