/*
 * Chooses the CreationExtras for a ViewModel lookup: explicit extras win when the producer returns
 * non-null, then the owner's defaults, then CreationExtras.Empty.
 */
package com.sysafen.ezteditor.feature.slides

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class SlidesFragmentViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        extrasProducer?.invoke()?.let { return it }
        // The owner lazy is resolved only when no explicit extras were returned.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras
            else CreationExtras.Empty
    }
}
