/*
 * Lists saved signatures after a fixed "add" tile at position 0, so signature i appears at
 * position i + 1. getItemViewType gives type 0 to the tile and type 1 to signatures.
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder casts to that holder.
 * Taps go to SignatureClickListener, which receives the signature's path for select and delete.
 * updateData replaces the whole list and redraws it.
 */
package com.briteto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synedor.documentreader.wordoffice.databinding.ItemV4AddSignatureBinding
import com.synedor.documentreader.wordoffice.databinding.ItemV4SignatureBinding
import com.briteto.interfaces.SignatureClickListener
import com.briteto.pdfreader.pdfviewer.v4.database.Signature

class V4SignatureAdapter(var onClick: SignatureClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mSignatures: List<Signature> = emptyList()
    var context: Context? = null

    override fun getItemCount(): Int {
        // With no signatures the list is empty, so the add tile is hidden too. Three signatures
        // give four items.
        return if (mSignatures.isEmpty()) 0 else mSignatures.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            (holder as AddButtonHolder).binding.apply {
                root.setOnClickListener { onClick.onAddSignature() }
            }
        } else {
            // Subtracts one to skip the add tile, so position 1 maps to mSignatures[0].
            val signature = mSignatures[position - 1]
            (holder as ViewHolder).binding.apply {
                // context is set in onCreateViewHolder, which RecyclerView always runs before
                // binding the holder it creates.
                Glide.with(context!!).load(signature.path).into(bitmapSignature)

                root.setOnClickListener { onClick.onSelect(signature.path) }
                removeSignature.setOnClickListener {
                    onClick.onDeleteSignature(signature.path)
                }
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Stores the parent's context so that Glide can use it later in onBindViewHolder.
        context = parent.context
        return when (viewType) {
            0 -> {
                AddButtonHolder(
                    ItemV4AddSignatureBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            else -> {
                ViewHolder(
                    ItemV4SignatureBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }

    class ViewHolder(val binding: ItemV4SignatureBinding) : RecyclerView.ViewHolder(binding.root)
    class AddButtonHolder(val binding: ItemV4AddSignatureBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Stores the given list reference as it is, then refreshes every row, because item positions
     * shift with the leading tile.
     */
    fun updateData(list: List<Signature>) {
        mSignatures = list
        notifyDataSetChanged()
    }
    override fun getItemViewType(position: Int): Int {
        // Type 0 occurs only at position 0. This keeps onCreateViewHolder's choice and
        // onBindViewHolder's casts in step.
        return if (position == 0) 0 else 1
    }
}
