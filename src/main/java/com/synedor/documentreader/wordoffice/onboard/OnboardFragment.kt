/*
 * Shows one onboarding image chosen by the page position held in the fragment's arguments, loaded
 * through Glide into the bound image view.
 */
package com.synedor.documentreader.wordoffice.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.FragmentOnboardBinding

class OnboardFragment : Fragment() {
	lateinit var binding: FragmentOnboardBinding
	var position: Int = 0
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without arguments, position stays 0 and the first image is shown.
		arguments?.let {
			position = it.getInt(PARAM_POS)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		binding = FragmentOnboardBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Any position other than 0 or 1 falls through to ob3.
		Glide.with(requireActivity()).load(
			when (position) {
				0 -> {
					R.drawable.ob1
				}
				1 -> {
					R.drawable.ob2
				}
				else -> {
					R.drawable.ob3
				}
			}
		).into(binding.imgView)
	}

	companion object {
		private const val PARAM_POS = "v4_fragment_onboard_pos"
		/**
		 * The position is stored in arguments, not passed to a constructor, so it is still
		 * available when the pager's fragment manager recreates the fragment.
		 */
		fun newInstance(position: Int) = OnboardFragment().apply {
			arguments = Bundle().apply { putInt(PARAM_POS, position) }
		}
	}
}
