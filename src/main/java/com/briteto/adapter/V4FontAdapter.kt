/*
 * Lists fonts, drawing each row's text in that font's own typeface and highlighting the row whose
 * displayName equals selected. Tapping a row stores its name, passes the font to callback and then
 * redraws every row. Selection is matched by display name only, so fonts that share a name are
 * highlighted together. The initial "Roboto" is highlighted only if some font has exactly that
 * display name.
 */
package com.briteto.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.ItemV4PaintFontBinding
import com.briteto.models.V4Font

class V4FontAdapter(

    var fontList: List<V4Font>, var callback: ((V4Font) -> Unit)

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var selected = "Roboto"

    class FontHolder(val binding: ItemV4PaintFontBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = fontList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val font = fontList[position]

        (holder as FontHolder).binding.apply {
            textView.apply {
                typeface = font.font
                text = font.displayName
            }
            paintBg.also {
                it.setBackgroundResource(
                    if (selected == font.displayName) R.drawable.v4_bg_paint_font_selected
                    else R.drawable.v4_bg_paint_font
                )
            }

            root.setOnClickListener {

                selected = font.displayName

                callback.invoke(font)

                // A full refresh is used because only the name is stored, not the row position of
                // the previously selected font.
                notifyDataSetChanged()
            }

        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FontHolder(ItemV4PaintFontBinding.inflate(LayoutInflater.from(parent.context), parent, false))
}
