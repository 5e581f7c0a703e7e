/*
 * Picks the ViewModelProvider.Factory for a lazily resolved owner: the owner's own default factory
 * when it has one, otherwise the given fragment's default factory. Each call resolves the owner
 * lazy first.
 */
package com.sysafen.ezteditor.feature.slides

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class SlidesFragmentViewModelFactoryProducer(private val thisViewModels: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory
            else thisViewModels.defaultViewModelProviderFactory
    }
}
