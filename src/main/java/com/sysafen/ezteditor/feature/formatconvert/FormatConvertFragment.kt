/*
 * Runs a screen for converting one source file into a chosen output format: the user picks a
 * target, starts the job, watches its progress, then opens or shares the result or retries. While
 * the view is at least STARTED, the view model's state is collected, and render redraws every
 * widget from each state it receives. Clicks go through the companion's static functions. These
 * call the view model, or the parent fragment or activity acting as navigator. The target radio
 * buttons are built once per view from the first state. trackPhase runs on every state but reports
 * only when the phase changes.
 */
package com.sysafen.ezteditor.feature.formatconvert

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.engine.ConversionTarget
import com.sysafen.ezteditor.core.engine.FormatJobStage
import kotlinx.coroutines.launch
import java.util.Locale

class FormatConvertFragment : Fragment(R.layout.formatconvert_fragment) {

    private val viewModel: FormatConvertViewModel by viewModels()

    /**
     * Phase last seen by trackPhase. It is a fragment field and onViewCreated does not reset it,
     * so a recreated view that receives the same terminal phase does not report it a second time.
     */
    private var lastTrackedPhase: ConversionPhase? = null
    /**
     * Reset for each new view because the new view's group has none of the buttons added to the
     * old one; without the reset, targets would never appear after the view is recreated.
     */
    private var targetGroupBound = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        targetGroupBound = false

        view.findViewById<View>(R.id.formatconvert_close).setOnClickListener { onBackClick(this, it) }
        view.findViewById<View>(R.id.formatconvert_primary).setOnClickListener { onConvertClick(this, it) }
        view.findViewById<View>(R.id.formatconvert_cancel).setOnClickListener {
            viewModel.cancel()
        }
        view.findViewById<View>(R.id.formatconvert_retry).setOnClickListener {
            viewModel.retry()
        }
        view.findViewById<View>(R.id.formatconvert_open).setOnClickListener { onOpenResultClick(this, it) }
        view.findViewById<View>(R.id.formatconvert_share).setOnClickListener { onShareResultClick(this, it) }

        // Collection is tied to the view's lifecycle, so it stops when the view drops below
        // STARTED and starts again on each return to STARTED, rendering the state at that time.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    // The parent fragment takes precedence over the hosting activity.
    private fun navigator(): FormatConvertNavigator? {
        return (parentFragment as? FormatConvertNavigator) ?: (activity as? FormatConvertNavigator)
    }

    private fun showHostMissing() {
        Toast.makeText(requireContext(), R.string.formatconvert_host_missing, Toast.LENGTH_SHORT).show()
    }

    private fun render(state: FormatConvertUiState) {
        // Runs before any view access so analytics see every state, including ones that change
        // nothing on screen.
        trackPhase(state)
        val root = requireView()

        // Target buttons are created once per view, from the first state it receives.
        if (!targetGroupBound) {
            bindTargets(root.findViewById(R.id.formatconvert_target_group), state)
            targetGroupBound = true
        }

        root.findViewById<TextView>(R.id.formatconvert_title).text =
            getString(R.string.formatconvert_title, sourceExtension(state.sourceName))
        root.findViewById<TextView>(R.id.formatconvert_source_name).text = state.sourceName
        root.findViewById<TextView>(R.id.formatconvert_source_format).text = sourceExtension(state.sourceName)
        root.findViewById<TextView>(R.id.formatconvert_target_hint).text =
            state.selectedTarget?.let { getString(R.string.formatconvert_target_hint_selected, it.extension.uppercase(Locale.ROOT)) }
                ?: getString(R.string.formatconvert_target_hint)

        val group = root.findViewById<RadioGroup>(R.id.formatconvert_target_group)
        // Assumes each child is a button added by bindTargets with a ConversionTarget tag; any
        // other child would fail the casts. The checked mark follows the state rather than the
        // RadioGroup, so a tapped button stays checked only once the view model reports that
        // target as selected.
        for (index in 0 until group.childCount) {
            val button = group.getChildAt(index) as MaterialRadioButton
            val target = button.tag as ConversionTarget
            button.isChecked = target == state.selectedTarget
            // Target buttons are locked while a job is busy so the choice cannot change
            // mid-conversion.
            button.isEnabled = !state.isBusy
        }

        val progressCard = root.findViewById<View>(R.id.formatconvert_progress_card)
        progressCard.visibility = if (state.isBusy) View.VISIBLE else View.GONE
        root.findViewById<ProgressBar>(R.id.formatconvert_progress).progress = state.progressPercent
        root.findViewById<TextView>(R.id.formatconvert_progress_percent).text =
            getString(R.string.formatconvert_percent, state.progressPercent)
        root.findViewById<TextView>(R.id.formatconvert_progress_title).setText(
            when (state.stage) {
                FormatJobStage.STAGING -> R.string.formatconvert_stage_staging
                FormatJobStage.QUEUED -> R.string.formatconvert_stage_queued
                FormatJobStage.CONVERTING -> R.string.formatconvert_stage_converting
                FormatJobStage.WRITING -> R.string.formatconvert_stage_writing
                null -> R.string.formatconvert_stage_preparing
            },
        )

        val isSuccess = state.phase == ConversionPhase.SUCCESS
        // A cancelled job counts as a failure here, so it shares the result card and the retry
        // button with errors and differs only in title and message.
        val isFailure = state.phase == ConversionPhase.ERROR || state.phase == ConversionPhase.CANCELLED
        root.findViewById<View>(R.id.formatconvert_result_card).visibility =
            if (isSuccess || isFailure) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.formatconvert_result_actions).visibility =
            if (isSuccess) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.formatconvert_retry).visibility =
            if (isFailure && state.availableTargets.isNotEmpty()) View.VISIBLE else View.GONE

        val badge = root.findViewById<TextView>(R.id.formatconvert_result_badge)
        badge.text = if (isSuccess) getString(R.string.formatconvert_success_badge) else "!"
        badge.setBackgroundResource(
            if (isSuccess) R.drawable.formatconvert_bg_success_badge else R.drawable.formatconvert_bg_error_badge,
        )

        root.findViewById<TextView>(R.id.formatconvert_result_title).setText(
            when {
                isSuccess -> R.string.formatconvert_success_title
                state.phase == ConversionPhase.CANCELLED -> R.string.formatconvert_cancelled_title
                else -> R.string.formatconvert_error_title
            },
        )
        // Success shows the result's display name and errors show the error message. Either may be
        // null, which the elvis at the end turns into an empty string.
        root.findViewById<TextView>(R.id.formatconvert_result_message).text =
            when {
                isSuccess -> state.result?.displayName
                state.phase == ConversionPhase.CANCELLED -> getString(R.string.formatconvert_cancelled_message)
                else -> state.errorMessage
            } ?: ""

        val primary = root.findViewById<MaterialButton>(R.id.formatconvert_primary)
        // The start button shows only while choosing and is disabled until a target is picked. For
        // a target whose extension is "pdf", its label gets "PDF".
        primary.visibility = if (state.phase == ConversionPhase.CHOOSE) View.VISIBLE else View.GONE
        primary.isEnabled = state.selectedTarget != null
        primary.text = state.selectedTarget?.let {
            getString(R.string.formatconvert_start_target, it.extension.uppercase(Locale.ROOT))
        } ?: getString(R.string.formatconvert_start)

        // The three step labels mark the current stage through isSelected. The done step covers
        // success, error and cancel alike.
        root.findViewById<TextView>(R.id.formatconvert_step_choose).isSelected =
            state.phase == ConversionPhase.CHOOSE
        root.findViewById<TextView>(R.id.formatconvert_step_convert).isSelected = state.isBusy
        root.findViewById<TextView>(R.id.formatconvert_step_done).isSelected = isSuccess || isFailure
    }

    private fun bindTargets(group: RadioGroup, state: FormatConvertUiState) {
        // The tint list matches the checked state first and falls back to the empty state set,
        // giving the primary colour when checked and the outline colour otherwise.
        val primary = ContextCompat.getColor(requireContext(), R.color.formatconvert_primary)
        val outline = ContextCompat.getColor(requireContext(), R.color.formatconvert_outline)
        state.availableTargets.forEach { target ->
            val button = MaterialRadioButton(requireContext()).apply {
                // RadioGroup tracks its checked child by view id, so each button gets a unique
                // generated one.
                id = View.generateViewId()
                // The tag carries the target, which the click handler and render read back.
                tag = target
                minHeight = resources.getDimensionPixelSize(R.dimen.formatconvert_target_min_height)
                // For a target whose extension is "docx", the label starts with "DOCX" followed by
                // its description string.
                text = "${target.extension.uppercase(Locale.ROOT)}  ·  ${targetDescription(target)}"
                textSize = 14f
                setTextColor(ContextCompat.getColor(context, R.color.formatconvert_text))
                buttonTintList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(),
                    ),
                    intArrayOf(primary, outline),
                )
                setPadding(0, 8, 0, 8)
                layoutParams = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                // Clicks go to the view model instead of relying on the group's own checked
                // handling; render then sets the checked state from the result.
                setOnClickListener { onTargetFormatClick(this@FormatConvertFragment, it) }
            }
            group.addView(button)
        }
    }

    /**
     * Takes the text after the last dot, or the generic file string when there is no dot.
     * "report.final.docx" gives "DOCX", and "notes" gives the file string in upper case.
     */
    private fun sourceExtension(name: String): String =
        name.substringAfterLast('.', getString(R.string.formatconvert_file)).uppercase(Locale.ROOT)

    private fun targetDescription(target: ConversionTarget): String = getString(
        when (target) {
            ConversionTarget.DOCX -> R.string.formatconvert_desc_docx
            ConversionTarget.HWPX -> R.string.formatconvert_desc_hwpx
            ConversionTarget.ODT -> R.string.formatconvert_desc_odt
            ConversionTarget.XLSX -> R.string.formatconvert_desc_xlsx
            ConversionTarget.CSV -> R.string.formatconvert_desc_csv
            ConversionTarget.ODS -> R.string.formatconvert_desc_ods
            ConversionTarget.PPTX -> R.string.formatconvert_desc_pptx
            ConversionTarget.ODP -> R.string.formatconvert_desc_odp
            ConversionTarget.PDF -> R.string.formatconvert_desc_pdf
        },
    )

    // Reports each terminal phase once per phase change.
    private fun trackPhase(state: FormatConvertUiState) {
        // Repeated states with the same phase, such as progress updates, return here without
        // reporting.
        if (lastTrackedPhase == state.phase) return
        lastTrackedPhase = state.phase
        // Reported with an empty format when no target is selected.
        val format = state.selectedTarget?.extension ?: ""
        // Only SUCCESS, ERROR and CANCELLED are reported; all other phases only update
        // lastTrackedPhase.
        when (state.phase) {
            ConversionPhase.SUCCESS -> DocumentAnalytics.result("format_conversion", "convert", "success", format)
            ConversionPhase.ERROR -> DocumentAnalytics.result("format_conversion", "convert", "failed", format)
            ConversionPhase.CANCELLED -> DocumentAnalytics.result("format_conversion", "convert", "cancelled", format)
            else -> Unit
        }
    }

    companion object {
        // The button clicks, as steps the Java click table (FormatConvertClickListener) runs.

        /** The close button: leaves through the navigator, or pops this fragment without one. */
        @JvmStatic
        fun onBackClick(fragment: FormatConvertFragment, view: View) {
            val host = fragment.navigator()
            // Without a navigator, the fragment removes itself by popping its own fragment
            // manager's back stack.
            if (host != null) host.closeFormatConversion() else fragment.parentFragmentManager.popBackStack()
        }

        /** A target button: reports the target in its tag as the choice (render then checks it). */
        @JvmStatic
        fun onTargetFormatClick(fragment: FormatConvertFragment, view: View) {
            fragment.viewModel.selectTarget(view.tag as ConversionTarget)
        }

        /** The primary button: starts the conversion. */
        @JvmStatic
        fun onConvertClick(fragment: FormatConvertFragment, view: View) {
            DocumentAnalytics.action("format_conversion", "format_conversion", "start")
            fragment.viewModel.start()
        }

        /** The open button: opens the converted file. */
        @JvmStatic
        fun onOpenResultClick(fragment: FormatConvertFragment, view: View) {
            // Reads the current state directly instead of waiting for a render, and does nothing
            // when there is no result yet. When neither the parent fragment nor the activity is a
            // navigator, a toast is shown instead.
            fragment.viewModel.state.value.result?.let { result ->
                fragment.navigator()?.openConvertedFile(result) ?: fragment.showHostMissing()
            }
        }

        /** The share button: shares the converted file. */
        @JvmStatic
        fun onShareResultClick(fragment: FormatConvertFragment, view: View) {
            // Same flow as opening: the current result is needed, and a missing navigator leads to
            // the toast.
            fragment.viewModel.state.value.result?.let { result ->
                fragment.navigator()?.shareConvertedFile(result) ?: fragment.showHostMissing()
            }
        }

        /**
         * Builds the fragment with its arguments set through FormatConvertArgs.single, so they are
         * in place before the fragment is added.
         */
        fun newInstance(
            sourceUri: Uri,
            sourceName: String,
            allowedOutputExtensions: Collection<String>,
        ): FormatConvertFragment = FormatConvertFragment().apply {
            arguments = FormatConvertArgs.single(sourceUri, sourceName, allowedOutputExtensions)
        }
    }

}
