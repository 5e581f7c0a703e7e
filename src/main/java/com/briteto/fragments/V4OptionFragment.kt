/*
 * Bottom sheet of document actions: bookmark, share, print, password, convert to docx, text mode,
 * auto scroll, go to page and orientation. The host sets fileName, fileDes, needPassword, fav and
 * callback before showing it. onViewCreated reads them once to fill the header and pick the
 * wording of the toggle rows. Each row calls the matching OnOptionListener method and then
 * dismisses the sheet, so the host carries out the action and the sheet always closes.
 */
package com.briteto.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.artifex.mupdfdemo.ReaderView
import com.synedor.documentreader.wordoffice.databinding.V4OptionDialogBinding
import com.briteto.interfaces.OnOptionListener
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class V4OptionFragment : BottomSheetDialogFragment() {
    /**
     * Stays null until the host assigns it; with no callback, tapping a row only closes the sheet.
     */
    var callback: OnOptionListener? = null

    lateinit var binding: V4OptionDialogBinding
    /**
     * These are plain properties, not stored in the arguments bundle. When the fragment is
     * recreated, for example on rotation, they and callback go back to their defaults.
     */
    var fileName: String = ""
    var fileDes: String = ""

    /**
     * When true, the password row offers removal instead of setting a password.
     */
    var needPassword: Boolean = false

    /**
     * When true, the bookmark row offers removal instead of adding a bookmark.
     */
    var fav = false

    override fun getTheme(): Int {
        return com.synedor.documentreader.wordoffice.R.style.Widget_AppTheme_BottomSheet
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Without forcing STATE_EXPANDED, the behavior may first open at its peek height and hide
        // the lower rows.
        dialog.setOnShowListener { dialogInterface ->
            // Transparent container and open the sheet fully expanded
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)

        }
        return dialog
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = V4OptionDialogBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The values are copied once, so changing the properties after the view exists does not
        // update the sheet.
        binding.tvFileName.text = fileName
        binding.tvDate.text = fileDes

        binding.tvSetPassword.text = if (!needPassword){
            getString(com.synedor.documentreader.wordoffice.R.string.set_password)
        }else{
            getString(com.synedor.documentreader.wordoffice.R.string.remove_password)
        }

        binding.tvBookmark.text = if (!fav){
            getString(com.synedor.documentreader.wordoffice.R.string.add_bookmark)
        }else{
            getString(com.synedor.documentreader.wordoffice.R.string.remove_bookmark)
        }

        // The label names the layout a tap switches to: while horizontal scrolling is on, it
        // offers vertical view. The static flag is read only here, so the label does not follow
        // later changes until the sheet is reopened.
        binding.textViewOrientation.text = if (ReaderView.HORIZONTAL_SCROLLING){
            getString(com.synedor.documentreader.wordoffice.R.string.vertica_view)
        }else{
            getString(com.synedor.documentreader.wordoffice.R.string.horizontal_view)
        }

        

        binding.lnlBookmark.setOnClickListener {
            // The callback runs before dismiss(), so the host acts while the sheet is still
            // attached. The same order applies to every row below.
            callback?.onBookmark()
            dismiss()
        }

        binding.lnlShare.setOnClickListener {
            callback?.onShare()
            dismiss()
        }
        binding.lnlPrint.setOnClickListener {
            callback?.onPrint()
            dismiss()
        }
        binding.lnlSetPassword.setOnClickListener {
            callback?.onSetPassword()
            dismiss()
        }
        binding.lnlConvertToDocx.setOnClickListener {
            callback?.onPDFToDocx()
            dismiss()
        }

        binding.lnlTextMode.setOnClickListener {
            callback?.onTextMode()
            dismiss()
        }

        binding.lnlAutoScroll.setOnClickListener{
            callback?.onAutoScrollView()
            dismiss()
        }

        binding.lnlGotoPage.setOnClickListener {
            callback?.onGotoPage()
            dismiss()
        }

        binding.lnlHorizontalView.setOnClickListener {
            callback?.onHorizontalView()
            dismiss()
        }


    }
}
