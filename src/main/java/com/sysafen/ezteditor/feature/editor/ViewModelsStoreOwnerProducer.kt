/*
 * Wraps an owner-producing function as a Lambda, forwarding every invocation to ownerProducer and
 * returning its ViewModelStoreOwner unchanged.
 */
package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelsStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : Lambda<ViewModelStoreOwner>(0), () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
