package com.calmevio.pdflibrary

import android.view.View

/**
 * The page extractor's button listener; the kind says which button: 0 back (leave the screen),
 * 1 next page, 2 previous page, 3 crop the framed part of the page into an image.
 */
class NavClickListener(private val activity: ExtractPageActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> ExtractPageActivity.onBackClicked(activity, view)
            1 -> ExtractPageActivity.onNextClicked(activity, view)
            2 -> ExtractPageActivity.onPreviousClicked(activity, view)
            else -> ExtractPageActivity.onCropClicked(activity, view)
        }
    }
}
