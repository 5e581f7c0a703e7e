package com.sysafen.ezteditor.feature.sheets

import android.view.View
import com.sysafen.ezteditor.feature.slides.SlidesRibbon
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class ViewClickRouter(private val target: Any, private val index: Int, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> SheetRibbon.stepFontSize(target as SheetRibbon, index, v)
            1 -> SheetTabsView.onTabClick(target as SheetTabsView, index, v)
            2 -> SlidesRibbon.forwardStepperClick(target as (() -> Unit) -> Unit, index, v)
            else -> { val d = target as DotsIndicator; if (d.dotsClickable && index < (d.pager?.count ?: 0)) { d.pager!!.g(index) } }
        }
    }
}
