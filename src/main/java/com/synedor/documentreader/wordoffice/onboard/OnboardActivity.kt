/*
 * Runs a three-page onboarding pager in fullscreen and then hands off to MainActivity. onCreate
 * sets the window flags before inflating, binds the layout and records a screen-transition event
 * for the first page. Each later page selection records a transition from whatever screen name was
 * stored last, then stores the new name and updates the shared title. The Next button advances the
 * pager, and Back reverses it. On the last page, Next starts MainActivity and finishes this
 * activity.
 */
package com.synedor.documentreader.wordoffice.onboard

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.ActivityOnboardBinding
import com.briteto.tracking.AppPreferences
import com.briteto.tracking.TrackingManager

class OnboardActivity : AppCompatActivity() {
	lateinit var binding: ActivityOnboardBinding

	/**
	 * Writes three system UI flag sets to the decor view one after another; only the last one,
	 * hide navigation, fullscreen and sticky immersive, stays on the view. The window also gets
	 * FLAG_FULLSCREEN.
	 */
	fun fullScreenCall() {
		val decorView = window.decorView
		var uiOptions =
			(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					or View.SYSTEM_UI_FLAG_FULLSCREEN
					or View.SYSTEM_UI_FLAG_IMMERSIVE)
		decorView.systemUiVisibility = uiOptions

		uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
		window.decorView.systemUiVisibility = uiOptions

		var flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

		decorView.systemUiVisibility = flags
		window.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		)
		// From Android P, no-limits layout and short-edges cutout mode let the content draw into
		// display cutouts along the short edges.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			window.setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			);
			window.attributes.layoutInDisplayCutoutMode =
				WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		fullScreenCall()
		binding = ActivityOnboardBinding.inflate(layoutInflater)
		setContentView(binding.root)

		binding.title.text = getString(R.string.all_doc_reader)

		// The previous screen name and its start time come from shared preferences. A stored time
		// of -1 means none is recorded, so the duration becomes 0. For example, a time 4000 ms ago
		// gives a duration of 4000.
		val lastScreen = AppPreferences.getInstance().nameScreen
		val lastTime = AppPreferences.getInstance().lastTimeGoToScreen
		var duration = System.currentTimeMillis() - lastTime
		if (lastTime == -1L) {
			duration = 0
		}
		// Screens without an ad-duration entry report 0.
		val adDuration = TrackingManager.adDurationAsScreen[lastScreen] ?: 0L
		// The new name is stored before logging, so the next page selection reads it as its
		// previous screen.
		AppPreferences.getInstance().nameScreen = "onboarding1"

		TrackingManager.logEventScreenGo(lastScreen, "onboarding1", adDuration, duration)

		binding.title.text = getString(R.string.all_doc_reader)

		binding.viewPager.adapter = ViewPagerAdapter(supportFragmentManager)

		binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrolled(
				position: Int, positionOffset: Float, positionOffsetPixels: Int
			) {

			}

			// Repeats the onCreate duration and ad-duration lookup, with the previously stored
			// name as the source screen.
			override fun onPageSelected(position: Int) {
				val lastScreen = AppPreferences.getInstance().nameScreen
				val lastTime = AppPreferences.getInstance().lastTimeGoToScreen
				var duration = System.currentTimeMillis() - lastTime
				if (lastTime == -1L) {
					duration = 0
				}
				val adDuration = TrackingManager.adDurationAsScreen[lastScreen] ?: 0L
				// With getCount at 3, the else branch handles position 2.
				when (position) {
					0 -> {
						AppPreferences.getInstance().nameScreen = "onboarding1"
						TrackingManager.logEventScreenGo(lastScreen, "onboarding1", adDuration, duration)
						binding.title.text = getString(R.string.all_doc_reader)
					}

					1 -> {
						AppPreferences.getInstance().nameScreen = "onboarding2"
						TrackingManager.logEventScreenGo(lastScreen, "onboarding2", adDuration, duration)
						binding.title.text = getString(R.string.onetap_to_edit)
					}

					else -> {
						AppPreferences.getInstance().nameScreen = "onboarding3"
						TrackingManager.logEventScreenGo(lastScreen, "onboarding3", adDuration, duration)
						binding.title.text = getString(R.string.scan_and_convert)
					}
				}
			}

			override fun onPageScrollStateChanged(state: Int) {

			}

		})

		binding.dotIndicator.attachTo(binding.viewPager)

		binding.btnNext.setOnClickListener {
			// Index 2 is the last page, so Next leaves here. finish() removes onboarding, which
			// keeps Back in MainActivity from returning to it.
			if (binding.viewPager.currentItem == 2) {
				startActivity(Intent(this@OnboardActivity, MainActivity::class.java))
				finish()
			} else {
				binding.viewPager.currentItem = binding.viewPager.currentItem + 1
			}
		}
	}

	/**
	 * The lint warning is suppressed because super runs only on the first page. Every other page
	 * just steps the pager back by one.
	 */
	@SuppressLint("MissingSuperCall")
	override fun onBackPressed() {
		if (binding.viewPager.currentItem == 0) {
			super.onBackPressed()
		} else {
			binding.viewPager.currentItem = binding.viewPager.currentItem - 1
		}
	}

	/**
	 * Always has exactly three pages, each built from its position. If this count changes, the
	 * index-2 checks and the when branches must change with it.
	 */
	class ViewPagerAdapter(fm: FragmentManager) :
		FragmentStatePagerAdapter(fm) {
		override fun getItem(position: Int): Fragment {
			return OnboardFragment.newInstance(position)
		}

		override fun getCount(): Int {
			return 3
		}

	}
}
