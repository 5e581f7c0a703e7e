/*
 * Lists saved signature image paths in a horizontal list and lets the user add, delete or pick
 * one. Stored signatures come from a LiveData query observed on the view lifecycle, so every
 * insert or delete in the database refreshes the adapter and the add-button visibility. New
 * signatures are drawn in PDFSignatureActivity, whose returned path is inserted into the database;
 * picking one forwards its path to onSignatureSelect.
 */
package com.briteto.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.databinding.FragmentV4SignatureBinding
import com.briteto.PDFSignatureActivity
import com.briteto.adapter.V4SignatureAdapter
import com.briteto.database.V4AppDatabase
import com.briteto.interfaces.SignatureClickListener
import com.briteto.pdfreader.pdfviewer.v4.database.Signature
import com.briteto.tracking.TrackingManager

class V4SignatureFragment: Fragment() {

    /**
     * Set by the host to receive the selected signature's path; while it is null, selecting does
     * nothing.
     */
    var onSignatureSelect: ((String) -> Unit) ?=null

    lateinit var binding: FragmentV4SignatureBinding
    lateinit var mAdapter: V4SignatureAdapter
    lateinit var addSignatureResultLauncher: ActivityResultLauncher<Intent>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentV4SignatureBinding.inflate(layoutInflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is built before the launcher is registered below; its methods use
        // addSignatureResultLauncher only when an item is clicked, which happens after
        // onViewCreated has finished.
        mAdapter = V4SignatureAdapter(object : SignatureClickListener{
            override fun onAddSignature() {
                TrackingManager.logEventFeatureStart("sign_PDF","sign")
                addSignatureResultLauncher.launch(Intent(requireActivity(), PDFSignatureActivity::class.java))
            }

            override fun onDeleteSignature(signature: String) {
                // Deletion changes only the database; the list updates through the observer below,
                // not through the adapter directly.
                V4AppDatabase.getSignature(requireContext()).deleteByPath(signature)
            }

            override fun onSelect(signature: String) {
                onSignatureSelect?.invoke(signature)
            }

        })
        // If allSignature is null no observer is attached, so the list is never filled.
        V4AppDatabase.getSignature(App.getMyApp()).allSignature?.observe(viewLifecycleOwner){
            mAdapter.updateData(it)
            // The separate add button shows only when no signature is stored; otherwise adding is
            // left to the adapter's onAddSignature callback.
            binding.btnAddSignature.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        addSignatureResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A success result without a path_extra string is dropped: no end event is logged
                // and nothing is stored.
                val path = result.data?.getStringExtra("path_extra") ?: return@registerForActivityResult
                TrackingManager.logEventFeatureEnd("sign_PDF","sign","created")
                V4AppDatabase.getSignature(App.getMyApp()).insert(Signature().apply { this.path = path })
            }else{
                // Any result code other than OK, such as a cancel, is logged with the
                // not_understand outcome.
                TrackingManager.logEventFeatureEnd("sign_PDF","sign","not_understand")
            }

        }
        binding.rcvSignature.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL,false)
        binding.rcvSignature.adapter = mAdapter
        binding.btnAddSignature.setOnClickListener {
            // Unlike the adapter's add callback, this button launches the activity without logging
            // the feature-start event.
            addSignatureResultLauncher.launch(Intent(requireActivity(), PDFSignatureActivity::class.java))
        }

    }


}
