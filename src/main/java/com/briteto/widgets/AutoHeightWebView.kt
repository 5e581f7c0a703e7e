/*
 * WebView whose height is measured as UNSPECIFIED, ignoring the parent's height limit, so it can
 * grow to fit its content.
 */
package com.briteto.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView

class AutoHeightWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs, 0) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0,
        MeasureSpec.UNSPECIFIED))
  }
}
