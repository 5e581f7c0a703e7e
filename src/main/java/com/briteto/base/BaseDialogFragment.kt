package com.briteto.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/**
 * A dialog fragment whose content is a view binding: subclasses create the binding in
 * [getViewBinding] and use [binding] between onCreateView and onDestroyView. [isCancel] decides
 * whether back and outside taps may cancel the dialog.
 */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {
    private var _binding: VB? = null

    /** The content's binding; only valid while the view exists. */
    val binding: VB
        get() = _binding ?: throw IllegalStateException("The dialog's view does not exist")

    /** Whether the dialog can be cancelled by back or an outside tap. */
    open var isCancel: Boolean = true

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = isCancel
        return getViewBinding(inflater, container).also { _binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
