/*
 * Resolves the lazy owner on each call and returns its ViewModelStore; the first resolution fixes
 * the owner.
 */
package com.sysafen.ezteditor.feature.slides

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SlidesFragmentViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
