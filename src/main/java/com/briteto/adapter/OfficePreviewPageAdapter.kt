/*
 * Shows one thumbnail per page of an office document in a RecyclerView, reusing
 * PreViewPageAdapter's ViewHolder and the item_preview_page layout. The page count comes from
 * application.pagesCount, and V5ThumbLoader draws each thumbnail into the holder's image. A click
 * reports the row's 0-based position through onPageClick. selectedPos decides which row is
 * highlighted, and setting it redraws the affected rows.
 */
package com.briteto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.R
import com.briteto.utils.V5ThumbLoader
import com.wxiwei.office.macro.Application
import java.io.File

class OfficePreviewPageAdapter(private val mContext: Context,private val filePath: File,private val application: Application, var onPageClick:((Int)->Unit)) :
    RecyclerView.Adapter<PreViewPageAdapter.ViewHolder>() {



    /**
     * Notifies both the old and the new row so that only those two rebind. Moving from 2 to 5
     * rebinds rows 2 and 5. Setting the current value notifies the same row twice.
     */
    var selectedPos: Int = 0
        set(value) {
            val x = field
            field = value
            notifyItemChanged(x)
            notifyItemChanged(field)
        }

    override fun getItemCount(): Int {
        return application.pagesCount
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: PreViewPageAdapter.ViewHolder, position: Int) {

        // The loader takes 1-based page numbers, so position 0 loads page 1.
        V5ThumbLoader.loadPage(application,filePath.absolutePath,position+1,holder.imageView)
        holder.imageView.setOnClickListener {
            onPageClick.invoke(position)
        }
        // Both branches set all three colours, so a recycled view never keeps the highlight from
        // an earlier row.
        if (selectedPos == holder.adapterPosition) {
            holder.imageView.setBackgroundColor(Color.parseColor("#0084FF"))
            holder.tvPageNumber.setBackgroundColor(Color.parseColor("#0084FF"))
            holder.tvPageNumber.setTextColor(Color.WHITE)
        } else {
            holder.imageView.setBackgroundColor(Color.parseColor("#EFEFEF"))
            holder.tvPageNumber.setBackgroundColor(Color.parseColor("#A3A3A3"))
            holder.tvPageNumber.setTextColor(Color.parseColor("#FFFFFF"))
        }
        // The label is 1-based to match the page number passed to the loader.
        holder.tvPageNumber.text = (position + 1).toString()

    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PreViewPageAdapter.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_preview_page, parent, false)
        return PreViewPageAdapter.ViewHolder(itemView)
    }

}
