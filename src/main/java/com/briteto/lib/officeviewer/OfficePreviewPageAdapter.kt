/*
 * Shows one thumbnail row per page of the document held by the given Application, labelled with
 * its 1-based page number, with the selected page highlighted. The row count is read from
 * application.pagesCount, and each bind asks OfficeThumbLoader for a cached or freshly rendered
 * image of page position + 1. Taps report the 0-based position through onPageClick. Setting
 * selectedPos rebinds both the previous and the new row, so the highlight moves.
 */
package com.briteto.lib.officeviewer

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wxiwei.office.macro.Application

import java.io.File

class OfficePreviewPageAdapter constructor(
    private val mContext: Context,
    private val filePath: File,
    private val application: Application,
    var onPageClick: (Int) -> Unit
) :
    RecyclerView.Adapter<OfficePreviewPageAdapter.ViewHolder>() {

    /**
     * Zero-based position of the highlighted row, starting at the first page. Moving from 2 to 5
     * calls notifyItemChanged(2) and then notifyItemChanged(5), so row 2 redraws plain and row 5
     * redraws highlighted. Assigning the same value notifies that row twice.
     */
    var selectedPos: Int = 0
        set(value) {
            val oldPos = field
            field = value
            notifyItemChanged(oldPos)
            notifyItemChanged(field)
        }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.img_page)
        var tvPageNumber: TextView = itemView.findViewById(R.id.tv_page_number)

        /**
         * Uses the same two colour schemes that onBindViewHolder applies inline: highlighted
         * backgrounds with white text, or a light image background with a grey label.
         */
        fun setSelected(selected: Boolean) {
            if (selected) {
                imageView.setBackgroundColor(Color.parseColor("#0084FF"))
                tvPageNumber.setBackgroundColor(Color.parseColor("#0084FF"))
                tvPageNumber.setTextColor(Color.WHITE)
            } else {
                imageView.setBackgroundColor(Color.parseColor("#EFEFEF"))
                tvPageNumber.setBackgroundColor(Color.parseColor("#A3A3A3"))
                tvPageNumber.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    /**
     * Read from the Application on every call, so the list size follows whatever document it
     * currently holds.
     */
    override fun getItemCount(): Int {
        return application.pagesCount
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loader counts pages from 1, so position 0 requests page 1.
        OfficeThumbLoader.loadPage(application, filePath.absolutePath, position + 1, holder.imageView)
        // The listener captures the position at bind time and is replaced on every rebind.
        holder.imageView.setOnClickListener { onPageClick(position) }
        if (selectedPos == holder.adapterPosition) run {
            holder.imageView.setBackgroundColor(Color.parseColor("#0084FF"))
            holder.tvPageNumber.setBackgroundColor(Color.parseColor("#0084FF"))
            holder.tvPageNumber.setTextColor(Color.WHITE)
        } else run {
            holder.imageView.setBackgroundColor(Color.parseColor("#EFEFEF"))
            holder.tvPageNumber.setBackgroundColor(Color.parseColor("#A3A3A3"))
            holder.tvPageNumber.setTextColor(Color.parseColor("#FFFFFF"))
        }
        // The label is 1-based to match the page number that was loaded.
        holder.tvPageNumber.setText((position + 1).toString())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.office_item_preview_page,
            parent, false)
        return ViewHolder(view)
    }
}
