package textwatch

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.widget.EditText
import androidx.emoji2.text.EmojiCompat

/**
 * Watches an [EditText] and replaces newly typed emoji sequences with EmojiCompat spans, so
 * editors show emoji the bundled font knows even where the system font lacks them.
 */
class EditTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Processes the changed range once EmojiCompat has loaded; before that (or when no
     * EmojiCompat is configured) the text is left as typed.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (editText.isInEditMode || count <= 0 || s !is Spannable) {
            return
        }
        if (!EmojiCompat.isConfigured()) {
            return
        }
        val compat = EmojiCompat.get()
        if (compat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            compat.process(s, start, start + count)
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
