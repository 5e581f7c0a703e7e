/*
 * Supplies the CreationExtras for a lazily created view model. A caller-supplied producer wins
 * whenever it returns non-null extras. Otherwise the extras come from the lazily resolved store
 * owner's defaults, and CreationExtras.Empty is used when that owner does not implement
 * HasDefaultViewModelProviderFactory.
 */
package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class ViewModelsCreationExtrasProducer(private val extrasProducer: (Function0<CreationExtras>)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<CreationExtras>(0), () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val producer = extrasProducer
        if (producer != null) {
            val extras: CreationExtras? = producer.invoke()
            if (extras != null) {
                return extras
            }
        }

        val owner = ownerDelegate.value as? HasDefaultViewModelProviderFactory
        return (if (owner != null) owner.defaultViewModelCreationExtras else null) ?: CreationExtras.Empty
    }
}
