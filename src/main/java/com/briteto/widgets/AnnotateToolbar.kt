package com.briteto.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.RelativeLayout

import app.clicks.ClickDispatcher

import com.synedor.documentreader.wordoffice.R

import java.util.ArrayList


class AnnotateToolbar : RelativeLayout {
  @JvmField val buttons = ArrayList<ImageButton>()
  /**
   * Starts at -1, which is distinct from MODE_NONE.
   */
  var mode = -1
  @JvmField var buttonClickListener: Function1<Any?, Any?>? = null

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflate(getContext(), R.layout.v4_annotate_tools_body, this)
    // The order added here fixes each button's index: copy 0, highlight 1, underline 2,
    // strikethrough 3, ink 4.
    buttons.add(findViewById(R.id.pdf_copy_button))
    buttons.add(findViewById(R.id.pdf_highlight_button))
    buttons.add(findViewById(R.id.pdf_underline_button))
    buttons.add(findViewById(R.id.pdf_strikethrough_button))
    buttons.add(findViewById(R.id.pdf_ink_button))

    for (entry in buttons.withIndex()) {
      // Each listener receives its IndexedValue, so handlers see both position and button.
      entry.value.setOnClickListener(ClickDispatcher(0, this, entry))
    }
  }

  fun setOnButtonClickListener(listener: Function1<Any?, Any?>) {
    buttonClickListener = listener
  }

  companion object {
    const val MODE_NONE = 0
  }
}
