package com.synedor.documentreader.wordoffice.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.files2.AppUtils
import ads2.ActivityTracker
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.ActivitySettingBinding
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity
import com.sysafen.ezteditor.core.common.AppLocaleManager
import java.io.File

/**
 * The settings screen (activity_setting), opened from the home drawer: the app language (opens
 * the language picker), the folder converted files are saved to, feedback by mail, inviting a
 * friend and the version.
 */
class SettingActivity : AppCompatActivity() {

    lateinit var binding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The home toolbar is reused: its menu icon becomes the back arrow the language picker
        // shows, and the search and premium icons have no use here.
        binding.settingToolbar.ivDrawerMenu.setImageResource(R.drawable.ic_back)
        binding.settingToolbar.ivDrawerMenu.contentDescription = getString(R.string.start_back)
        binding.settingToolbar.ivSearch.visibility = View.GONE
        binding.settingToolbar.ivPremium.visibility = View.GONE
        binding.settingToolbar.lnlSearch.visibility = View.GONE
        binding.settingToolbar.ivDrawerMenu.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.clLanguage.setOnClickListener {
            startActivity(Intent(this, LanguageActivity::class.java).putExtra("LANG_DIRECTION", true))
        }
        binding.tvSavePathLocation.text = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            SAVE_FOLDER
        ).absolutePath
        binding.llFeedBack.setOnClickListener { AppUtils.sendFeedbackEmail(this) }
        binding.llInviteFriend.setOnClickListener { inviteFriend() }
        // The maker's page, which holds its terms and privacy policy (the page the paywall's terms
        // link opens too).
        binding.llPrivacy.setOnClickListener {
            ActivityTracker.skipNextStart = true
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/home")))
        }
        binding.tvVersion.text = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Shown again on every return, since the language picker may have changed it; no tag is
        // the picker's "System default" row.
        val tag = AppLocaleManager.currentLanguageTag(this)
        binding.tvSelectLanguage.text = AppLocaleManager.supportedLanguages
            .firstOrNull { it.tag == tag }?.nativeName ?: getString(R.string.language_system_default)
    }

    /** Shares the store link of the app as plain text. */
    private fun inviteFriend() {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
        ActivityTracker.skipNextStart = true
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
    }

    companion object {
        /** The folder under Downloads that converted files are written to (see ConvertManager). */
        const val SAVE_FOLDER = "All Document Reader"
    }
}
