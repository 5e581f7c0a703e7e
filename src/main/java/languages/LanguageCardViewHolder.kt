package languages

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.R

/**
 * Holds one card of the language picker (R.layout.language_list): the flag, the radio button,
 * the language's own name and its name in the current locale. LanguageAdapter fills these and
 * tints [cardView] to show the selected row.
 */
class LanguageCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** The card behind the row, tinted when its language is selected (cvLanguage, inside the row's clLanguage). */
    val cardView: CardView = itemView.findViewById(R.id.cvLanguage)

    /** The language's flag. */
    val image: ImageView = itemView.findViewById(R.id.ivImage)

    /** Checked when the row's language is the selected one. */
    val radioButton: AppCompatRadioButton = itemView.findViewById(R.id.rbLanguage)

    /** The language's name in its own language, e.g. "Deutsch". */
    val languageName: TextView = itemView.findViewById(R.id.tvLanguage)

    /** The language's name in the current locale, e.g. "German". */
    val subLanguage: TextView = itemView.findViewById(R.id.tvSubLanguage)
}
