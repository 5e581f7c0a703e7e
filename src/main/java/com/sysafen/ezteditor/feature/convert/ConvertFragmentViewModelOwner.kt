/*
 * Wraps a fragment as a producer that returns that same fragment on each call.
 */
package com.sysafen.ezteditor.feature.convert

import androidx.fragment.app.Fragment

private class ConvertFragmentViewModelOwner(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
