package com.sysafen.ezteditor.feature.sheets

import android.view.View
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Kind 1 is a sheet tab's tap and any other kind a dot of a [DotsIndicator]. (Kind 0, the font size
 * stepper of an older sheet ribbon, and kind 2, the stepper of a slides ribbon, were dropped:
 * nothing constructs them, SheetRibbon now offers sizes as chips and SlidesRibbon exists nowhere.)
 */
class ViewClickRouter(private val target: Any, private val index: Int, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> SheetTabsView.onTabClick(target as SheetTabsView, index, v)
            else -> { val d = target as DotsIndicator; if (d.dotsClickable && index < (d.pager?.count ?: 0)) { d.pager!!.setCurrentItem(index, true) } }
        }
    }
}
