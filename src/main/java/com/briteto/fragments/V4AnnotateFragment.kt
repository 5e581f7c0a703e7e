/*
 * Hosts an annotation toolbar and passes each toolbar button press to the host activity as a mode
 * change. The activity can also push a mode back onto the toolbar through selectMode, so the two
 * stay in step in both directions.
 */
package com.briteto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.synedor.documentreader.wordoffice.databinding.FragmentV4AnnoteBinding
import com.briteto.PDFViewEditorActivity
import com.briteto.interfaces.OnModeChangeListener

class V4AnnotateFragment : Fragment() {
    var onModeChangeListener: OnModeChangeListener? = null
    lateinit var binding: FragmentV4AnnoteBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentV4AnnoteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host to be a PDFViewEditorActivity, and any other host throws
        // ClassCastException. It also replaces any listener assigned before the view was created.
        onModeChangeListener = requireActivity() as PDFViewEditorActivity
        binding.annotateToolbar.setOnButtonClickListener {
            // The value the toolbar reports for the pressed button is passed to the activity
            // unchanged.
            onModeChangeListener?.let { it1 -> it1.onModeChange(it as Int) }
        }
    }

    fun selectMode(mode: Int) {
        // Calls made while the fragment is not attached are dropped, so a mode chosen before
        // attachment is not shown on the toolbar.
        if (isAdded) {
            binding.annotateToolbar.selectMode(mode, true)
        }
    }
}
