/*
 * Shows one onboarding page's image. onCreate reads the page index from the fragment arguments,
 * and onCreateView inflates the layout and keeps its binding. onViewCreated then picks a drawable
 * by that index and loads it into the image view with Glide.
 */
package app.onboarding

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.synedor.documentreader.wordoffice.databinding.FragmentOnboardBinding
import com.bumptech.glide.Glide

class OnboardFragment : Fragment() {
    var position: Int = 0

    lateinit var binding: FragmentOnboardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, position stays 0 and the first image is used.
        arguments?.let {
            position = it.getInt(ARG_POS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding1 = FragmentOnboardBinding.inflate(inflater, container, /* attachToParent= */ false)
        binding = binding1
        return binding1.getRoot()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Drawable resource ids of the onboarding pages
        val resId = when (position) {
            // Any position other than 0 or 1, including a negative one, falls through to the third
            // image.
            0 -> 2131232108
            1 -> 2131232109
            else -> 2131232110
        }
        // Glide is tied to the activity's lifecycle, not the fragment's. binding must already have
        // been set by onCreateView.
        Glide.with(requireActivity()).load(resId).into(binding.imgView)
    }

    companion object {
        private const val ARG_POS = "v4_fragment_onboard_pos"
    }
}
