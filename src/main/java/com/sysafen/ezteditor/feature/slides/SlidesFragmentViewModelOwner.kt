/*
 * Returns the same fragment on every call, as an owner producer.
 */
package com.sysafen.ezteditor.feature.slides

import androidx.fragment.app.Fragment

class SlidesFragmentViewModelOwner(private val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
