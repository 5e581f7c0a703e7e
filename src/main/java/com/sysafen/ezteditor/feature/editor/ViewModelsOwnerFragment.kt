/*
 * A zero-argument function that returns the fragment it was built with each time it is called.
 */
package com.sysafen.ezteditor.feature.editor

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

internal class ViewModelsOwnerFragment(private val `$this_viewModels`: Fragment) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke(): Fragment {
        return `$this_viewModels`
    }
}
