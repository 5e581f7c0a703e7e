/*
 * Shows add-image and add-text buttons and passes taps on them to a ContentClickListener that the
 * host assigns. The host can also enable or dim both buttons together through setButtonEnable.
 */
package com.briteto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.FragmentV4ContentBinding
import com.briteto.interfaces.ContentClickListener

class V4ContentFragment : Fragment() {
    lateinit var binding: FragmentV4ContentBinding
    /**
     * Stays null until the host assigns it; until then, taps on either button do nothing.
     */
    var onButtonClick: ContentClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =FragmentV4ContentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvI.setText(R.string.add_image)
        binding.tvT.setText(R.string.add_text)
        binding.btnAddImage.setOnClickListener {
            onButtonClick?.onAddImage()
        }
        binding.btnAddText.setOnClickListener {
            onButtonClick?.onAddText()
        }
    }

    /**
     * Disabled buttons ignore clicks and are drawn at 40% opacity. This must be called after
     * onCreateView has assigned binding, or it throws UninitializedPropertyAccessException.
     */
    fun setButtonEnable(enable: Boolean) {
        binding.btnAddImage.isEnabled = enable
        binding.btnAddImage.alpha = if (enable) 1f else 0.4f
        binding.btnAddText.isEnabled = enable
        binding.btnAddText.alpha = if (enable) 1f else 0.4f
    }
}
