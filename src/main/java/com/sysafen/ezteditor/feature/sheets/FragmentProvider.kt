/*
 * Wraps a fragment in a no-argument function that returns that same fragment on every call.
 */
package com.sysafen.ezteditor.feature.sheets

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentProvider(private val fragment: Fragment) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
