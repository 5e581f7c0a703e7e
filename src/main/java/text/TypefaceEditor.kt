package text

import android.graphics.Typeface

/** A text editor whose typeface can be swapped once a font loads. */
interface TypefaceEditor {
    /** Sets [typeface]; true when it changed, so the text must be laid out again. */
    fun setTypeface(typeface: Typeface?): Boolean

    /** Lays the text out again with the current typeface; [animate] asks for an animated change. */
    fun applyWorkAtTypeface(animate: Boolean)
}
