/*
 * Picks the ViewModelProvider.Factory for a lazily created view model: the store owner's default
 * factory when the owner implements HasDefaultViewModelProviderFactory, otherwise the fragment's
 * own default factory. Reading ownerDelegate.value here forces the lazy owner to resolve.
 */
package com.sysafen.ezteditor.feature.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelsFactoryProducer(private val `$this_viewModels`: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value as? HasDefaultViewModelProviderFactory
        return (if (owner != null) owner.defaultViewModelProviderFactory else null) ?: `$this_viewModels`.defaultViewModelProviderFactory
    }
}
