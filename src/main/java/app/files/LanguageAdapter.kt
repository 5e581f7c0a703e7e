/*
 * Drives three unrelated lists from one RecyclerView adapter, chosen by the constructor's mode: 0
 * for OCR languages in ScannerActivity, 1 for drawer entries, and 2 for language cards in
 * LanguageActivity. host and items hold different types in each mode, and every override branches
 * on mode and casts them back. In mode 2, each bind stores the row position in the view tags, and
 * selectItem reads that tag to move the selection. In mode 0, a row is checked when its key equals
 * the shared selectedKey.
 */
package app.files

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ClickDispatcher
import app.databinding.ConfirmDialogBinding
import app.model.LanguageList
import app.ui.listeners.MultiClickListener
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import app.options.DrawerItem
import drawer.DrawerViewHolder
import languages.LanguageCardViewHolder
import languages.LanguageClickListener
import codec.DocumentIdCodec

class LanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val mode: Int
    val host: Any
    val items: Any?

    constructor(adapter: ScannerActivity, items: List<OcrLanguage>) {
        mode = 0
        host = adapter
        this.items = items
    }

    constructor(items: ArrayList<LanguageList>, host: LanguageActivity) {
        mode = 2
        this.items = items
        this.host = host
    }

    constructor(items: kotlinx.coroutines.tasks.a_2) {
        mode = 1
        host = ArrayList<DrawerItem>()
        this.items = items
    }

    companion object {
        /**
         * Shared by every instance. A mode 0 row is checked when its key equals this value, and a
         * change shows on the next bind.
         */
        var selectedKey: String = "LA"
    }

    /**
     * Clears every isSelected flag, then sets the flag on the row whose position was stored in the
     * view's tag during binding, and rebinds all rows.
     */
    fun selectItem(v: View) {
        @Suppress("UNCHECKED_CAST")
        val data = items as List<LanguageList>
        for (lang in data) lang.isSelected = false
        val position = v.tag as Int
        if (position >= 0) {
            data[position].isSelected = true
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = when (mode) {
        0 -> (items as List<*>).size
        // Mode 1 counts the DrawerItem list held in host, not items.
        1 -> (host as ArrayList<*>).size
        else -> (items as List<*>).size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val holder = holder as LanguageViewHolder
                @Suppress("UNCHECKED_CAST")
                val item = (items as List<OcrLanguage>)[position]

                // The binding's btnCancel is the radio button and btnDelete is the title, as
                // passed to ConfirmDialogBinding in onCreateViewHolder.
                with(holder.binding) {
                    (btnCancel as AppCompatRadioButton).isChecked = item.key == selectedKey
                    (btnDelete as AppCompatTextView).text = item.name
                }

                holder.itemView.setOnClickListener(ClickDispatcher(16, this, item))
            }

            1 -> {
                val holder = holder as DrawerViewHolder
                @Suppress("UNCHECKED_CAST")
                val item = (host as ArrayList<DrawerItem>)[position]
                // A negative targetIndex marks an entry as not navigable: it is disabled, not
                // focusable, dimmed to 0.55 alpha and has no listener.
                val isNavigable = item.targetIndex >= 0

                holder.titleView.apply {
                    text = item.title
                    // indentStartPx counts dp, and multiplying by density turns it into pixels.
                    // For example, indent level 2 at density 2.0 gives 40 dp, which becomes 80 px;
                    // a negative level is clamped to 0. The end padding of 8 dp becomes 16 px at
                    // the same density.
                    val indentStartPx = Math.max(0, item.indentLevel) * 20
                    val indentStartDp = Math.round(indentStartPx * this.resources.displayMetrics.density)
                    val indentEndPx = 8
                    val indentEndDp = Math.round(indentEndPx * this.resources.displayMetrics.density)
                    setPaddingRelative(indentStartDp, 0, indentEndDp, 0)
                }

                holder.itemView.apply {
                    isEnabled = isNavigable
                    isFocusable = isNavigable
                    alpha = if (isNavigable) 1f else 0.55f
                    if (isNavigable) {
                        setOnClickListener(MultiClickListener(9, this@LanguageAdapter, item))
                    } else setOnClickListener(null)
                    // setOnClickListener marks a view clickable even when given null, so this line
                    // must come after it to leave non-navigable rows unclickable.
                    isClickable = isNavigable
                }
            }

            else -> {
                val holder = holder as LanguageCardViewHolder
                val context = host as LanguageActivity

                val rect = holder.radioButton
                val status = holder.cardView

                @Suppress("UNCHECKED_CAST")
                val data = items as List<LanguageList>

                // Both branches set a colour, because a recycled card may still show the previous
                // row's selection colour.
                if (data[position].isSelected) {
                    status.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.language_selected_background
                        )
                    )
                } else {
                    status.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bgDialog))
                }

                // image holds a drawable resource id.
                holder.image.setImageDrawable(context.getDrawable(data[position].image))
                holder.languageName.text = data[position].languageName
                holder.subLanguage.text = data[position].subLanguage
                // A sub-name that is missing or repeats the name (English in English) is left out,
                // so the row reads its language once.
                val sub = data[position].subLanguage
                // An empty sub-name also hides the view, even though its text was just set.
                holder.subLanguage.visibility =
                    if (sub.isNullOrEmpty() || sub.equals(data[position].languageName, ignoreCase = true)) View.GONE
                    else View.VISIBLE


                rect.isChecked = data[position].isSelected

                // Both tags hold the adapter position, which selectItem reads when either view is
                // tapped.
                status.tag = position
                rect.tag = position

                rect.setOnClickListener(LanguageClickListener(this, 0))
                status.setOnClickListener(LanguageClickListener(this, 1))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val view = LayoutInflater.from(host as ScannerActivity)
                    .inflate(R.layout.item_language, parent, false)
                // missingId tracks which lookup failed, so the error names that id; for example,
                // if the radio button is found but the title is not, the message names tv_title.
                var missingId = R.id.radio_button
                val button = DocumentIdCodec.findChildViewById(R.id.radio_button, view) as AppCompatRadioButton?
                if (button != null) {
                    missingId = R.id.tv_title
                    val title = DocumentIdCodec.findChildViewById(R.id.tv_title, view) as AppCompatTextView?
                    if (title != null) {
                        // The layout's root must be a LinearLayout, or this cast throws.
                        val binding = ConfirmDialogBinding(view as LinearLayout, button, title, 5)
                        return LanguageViewHolder(binding)
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: ".plus(view.resources.getResourceName(missingId))
                )
            }

            1 -> {
                // Drawer rows are built in code as TextViews. The 48 dp minimum height is turned
                // into pixels with the screen density, and long titles stay on one line, cut off
                // with an ellipsis at the end.
                DrawerViewHolder(TextView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                    gravity = Gravity.CENTER_VERTICAL
                    minimumHeight = Math.round(48 * this.resources.displayMetrics.density)
                    setTextColor(ContextCompat.getColor(parent.context, R.color.chrome_text))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    isSingleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                    val value = android.util.TypedValue()
                    // The theme's selectable background is applied only if the attribute resolves;
                    // otherwise the row keeps no background.
                    if (parent.context.theme.resolveAttribute(
                            android.R.attr.selectableItemBackground,
                            value,
                            true
                        )
                    ) {
                        setBackgroundResource(value.resourceId)
                    }
                })
            }

            else -> {
                LanguageCardViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.language_list,
                        parent,
                        false
                    )
                )
            }
        }
    }

}
