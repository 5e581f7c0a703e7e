/*
 * Delegates to the wrapped producer on every call, so nothing is cached here.
 */
package com.sysafen.ezteditor.feature.slides

import androidx.lifecycle.ViewModelStoreOwner

class SlidesFragmentViewModelStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
