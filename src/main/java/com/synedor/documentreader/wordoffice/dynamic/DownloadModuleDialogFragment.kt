/*
 * Shows a full-screen dialog for downloading a module: it checks connectivity before starting and
 * mirrors each DownloadState from a DownloadModuleViewModel into one of three panels (normal, in
 * progress, installed). onViewCreated gets the view model, wires the buttons, subscribes to
 * downloadState and only then asks for the module status. The host learns the outcome through an
 * OnDownloadCompleteListener, which should be set before a state that reports to it arrives. Done,
 * AlreadyInstalled and Cancelled each notify the listener and then dismiss.
 */
package com.synedor.documentreader.wordoffice.dynamic

import android.content.Context
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.databinding.DialogDownloadModuleFullscreenBinding
import com.briteto.base.BaseDialogFragment

class DownloadModuleDialogFragment :
    BaseDialogFragment<DialogDownloadModuleFullscreenBinding>() {

    private lateinit var viewModel: DownloadModuleViewModel
    /**
     * Every call goes through a safe call, so an unset listener just means the outcome is not
     * reported.
     */
    private var onDownloadCompleteListener: OnDownloadCompleteListener? = null
    override var isCancel: Boolean = false

    companion object {
        fun newInstance() = DownloadModuleDialogFragment()
    }

    interface OnDownloadCompleteListener {
        fun onModuleReady()
        fun onCancelled()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogDownloadModuleFullscreenBinding {
        return DialogDownloadModuleFullscreenBinding.inflate(inflater, container, false)

    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    fun setOnDownloadCompleteListener(listener: OnDownloadCompleteListener) {
        onDownloadCompleteListener = listener
    }

    /**
     * Always returns false after dismissing, and the listener is not told about the close.
     */
    fun onBackPressed(): Boolean {
        handleCloseButton()
        return false
    }

    /**
     * Dismisses without calling onCancelled, so a user close differs from a Cancelled state.
     */
    private fun handleCloseButton() {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model and its download state outlive configuration
        // changes while the fragment exists.
        viewModel = ViewModelProvider(this)[DownloadModuleViewModel::class.java]

        // The observer is registered before checkModuleStatus runs, so the first state that call
        // posts reaches a live observer.
        setupViews()
        observeViewModel()

        // Check initial state
        viewModel.checkModuleStatus(requireContext())
    }

    private fun setupViews() {
        binding.ivClose.setOnClickListener { handleCloseButton() }

        // When offline, the click logs an event, shows a toast and returns without starting the
        // download.
        binding.tvDownload.setOnClickListener {
            val appContext = requireContext()
            if (!isNetworkAvailable(appContext)) {
                App.trackingEvent("dynamic_module_click_download_no_internet")
                Toast.makeText(context, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            App.trackingEvent("dynamic_module_click_download_started")
            viewModel.startDownload(requireContext())
        }

        binding.tvDone.setOnClickListener {
            onDownloadCompleteListener?.onModuleReady()
            dismiss()
        }
    }

    /**
     * Returns true only when the active network has both the internet and validated capabilities,
     * so a network that reports internet but is not validated gives false. A missing service,
     * active network or capabilities object also gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val network: Network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return false

        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner so updates stop once the view is destroyed, and the !!
        // throws if a null state is posted.
        viewModel.downloadState.observe(viewLifecycleOwner) { state ->
            updateUI(state!!)
        }
    }

    /**
     * Pending shows a determinate bar at 0 of "100" MB. Installing switches to an indeterminate
     * bar. Idle and any other state fall back to the normal panel with "100".
     */
    private fun updateUI(state: DownloadState) {
        when (state) {
            is DownloadState.Pending -> {
                showInProgress(progress = 0, downloadedMB = "0", totalMB = "100", isIndeterminate = false)
            }

            is DownloadState.Downloading -> {
                showInProgress(
                    progress = state.progress,
                    downloadedMB = state.downloadedMB,
                    totalMB = state.totalMB,
                    isIndeterminate = false
                )
            }

            is DownloadState.Installing -> {
                showInProgress(
                    progress = 100,
                    downloadedMB = "",
                    totalMB = "",
                    isIndeterminate = true
                )
            }

            is DownloadState.Installed -> {
                showInstalled()
            }

            is DownloadState.AlreadyInstalled -> {
                // A module that is already present skips the panels and reports readiness just as
                // Done does.
                onDownloadCompleteListener?.onModuleReady()
                dismiss()
            }

            is DownloadState.Cancelled -> {
                onDownloadCompleteListener?.onCancelled()
                dismiss()
            }

            is DownloadState.AwaitingConfirmation -> {
                showNormal(downloadSizeMB = state.downloadSizeMB)
            }

            else -> {
                // Normal / idle
                showNormal(downloadSizeMB = "100")
            }
        }
    }

    /**
     * Only the normal container stays visible, and the size is formatted into the download_size
     * string.
     */
    private fun showNormal(downloadSizeMB: String) {
        binding.ctNormal.visibility = View.VISIBLE
        binding.llInProgress.visibility = View.GONE
        binding.llInsalled.visibility = View.GONE
        binding.tvDownloadSize.text = getString(R.string.download_size, downloadSizeMB)
    }

    /**
     * Exactly one of the three containers is visible after each call, and the close icon is forced
     * visible during progress.
     */
    private fun showInProgress(
        progress: Int,
        downloadedMB: String,
        totalMB: String,
        isIndeterminate: Boolean
    ) {
        binding.ctNormal.visibility = View.GONE
        binding.llInProgress.visibility = View.VISIBLE
        binding.llInsalled.visibility = View.GONE
        binding.ivClose.visibility = View.VISIBLE

        // When indeterminate, the progress and MB arguments are ignored, and the percent and
        // verified texts are hidden. Otherwise progress 42 with "21" and "50" shows "42%" and "21
        // MB / 50 MB".
        if (isIndeterminate) {
            binding.lottieAnimation.visibility = View.VISIBLE
            binding.tvProgress.visibility = View.GONE
            binding.tvVerified.visibility = View.GONE
            binding.tvDownloadInfo.text = getString(R.string.installing)
            binding.progressBar.isIndeterminate = true
            binding.progressBar.indeterminateTintList = ColorStateList.valueOf(
                0xFF007AFA.toInt()
            )
        } else {
            binding.lottieAnimation.visibility = View.VISIBLE
            binding.tvProgress.visibility = View.VISIBLE
            binding.tvVerified.visibility = View.VISIBLE
            binding.progressBar.isIndeterminate = false
            // The drawable is reassigned on every determinate update, replacing whatever the
            // indeterminate branch left behind.
            binding.progressBar.progressDrawable = resources.getDrawable(R.drawable.progress_bar_horizontal, null)
            binding.progressBar.progress = progress
            binding.tvProgress.text = "$progress%"
            binding.tvDownloadInfo.text = "$downloadedMB MB / $totalMB MB"
        }
    }

    /**
     * The dialog stays open after the animation until the user taps Done or closes it.
     */
    private fun showInstalled() {
        binding.ctNormal.visibility = View.GONE
        binding.llInProgress.visibility = View.GONE
        binding.llInsalled.visibility = View.VISIBLE

        // Only play animation, do NOT auto-dismiss
        binding.lottieAnimationDone.playAnimation()
}

/**
 * Runs on every start, stretching the window to full screen and giving it a white status bar whose
 * light flag keeps the icons readable.
 */
override fun onStart() {
    super.onStart()
    dialog?.window?.apply {
        setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        statusBarColor = android.graphics.Color.WHITE
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility =
            android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

override fun onDestroyView() {
    super.onDestroyView()
}
}
