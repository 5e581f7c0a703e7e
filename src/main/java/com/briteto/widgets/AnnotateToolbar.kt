package com.briteto.widgets

import android.content.Context
import android.graphics.Color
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

  /**
   * Selects tool [mode] (an index into [buttons], or -1 for none) as a tap on its button does:
   * the chosen button is shaded and the others cleared; choosing the tool that is already active
   * clears it instead (mode 2 chosen twice ends at -1), and -1 always clears every button. With
   * [notify], [buttonClickListener] then receives the resulting mode. Taps come here through
   * ClickDispatcher kind 0; a host can push a mode the same way (V4AnnotateFragment.selectMode).
   */
  fun selectMode(mode: Int, notify: Boolean) {
    val selectedColor = Color.parseColor("#f2f2f2")
    val result: Int
    if (mode == -1 || this.mode != mode) {
      this.mode = mode
      for (button in buttons) {
        button.setBackgroundColor(if (mode != -1 && buttons.indexOf(button) == mode) selectedColor else Color.TRANSPARENT)
      }
      result = mode
    } else {
      // Only reached when mode equals a tool index other than -1, so get(mode) stays within the
      // button list.
      buttons[this.mode].setBackgroundColor(Color.TRANSPARENT)
      this.mode = -1
      result = -1
    }
    if (notify) {
      buttonClickListener?.invoke(result)
    }
  }

  companion object {
    const val MODE_NONE = 0
  }
}
