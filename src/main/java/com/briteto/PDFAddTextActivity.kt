/*
 * Collects a line of text and hands it back to the caller. Only the accept button sets RESULT_OK,
 * with the text in the "text" extra. Back, close and the keyboard's Done or Enter key finish with
 * no result set, so the caller gets the default RESULT_CANCELED.
 */
package com.briteto

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import base.BaseActivity
import com.synedor.documentreader.wordoffice.databinding.ActivityPdfaddTextBinding

class PDFAddTextActivity : BaseActivity()
{
    lateinit var binding:ActivityPdfaddTextBinding

    override fun onCreate(s:Bundle?)
    {
        super.onCreate(s)
        // The status bar is black at about half opacity.
        window.statusBarColor = Color.parseColor("#80000000")
         binding=ActivityPdfaddTextBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val cb=object :OnBackPressedCallback(true)
        {override fun handleOnBackPressed(){finish()} }

        onBackPressedDispatcher.addCallback(this,cb)

        binding.editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        // Enter counts only on ACTION_DOWN, so one key press closes the screen once. Returning
        // false for every other action lets the field handle it as usual.
        binding.editText.setOnEditorActionListener { _,actionId,event->if(actionId==EditorInfo.IME_ACTION_DONE||
            (event?.keyCode==KeyEvent.KEYCODE_ENTER&&event.action==KeyEvent.ACTION_DOWN)){
            finish();true}   else
            false}

        // Show the keyboard once the layout has settled
        Handler(mainLooper).postDelayed({
                                                        val imm=getSystemService(InputMethodManager::class.java)
            // The keyboard is asked for only when requestFocus succeeds, because showSoftInput
            // acts on the view that has focus.
            if(binding.editText.requestFocus()){imm.showSoftInput(binding.editText,0)}},300)

        binding.close.setOnClickListener{
            finish()
        }

        binding.accept.setOnClickListener{
            // An empty field still returns RESULT_OK, with an empty string.
            setResult(Activity.RESULT_OK, Intent().putExtra("text", binding.editText.text.toString()))
            finish()
        }
    }
}
