package com.briteto.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * A dialog whose content is one view-binding layout: it inflates the binding when created, shows
 * it, then lets the subclass fill the views ([initViews]) and wire the buttons ([initActions]).
 */
abstract class BaseDialog<VB : ViewBinding>(
    context: Context,
    themeResId: Int,
    private val inflate: (LayoutInflater) -> VB
) : Dialog(context, themeResId) {

    /** The inflated layout; set in [onCreate]. */
    protected lateinit var binding: VB
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        initViews(binding)
        initActions(binding)
    }

    /** Fills the views (texts, hints, initial state). */
    protected abstract fun initViews(binding: VB)

    /** Sets the click and text listeners. */
    protected abstract fun initActions(binding: VB)
}
