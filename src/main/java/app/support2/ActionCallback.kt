package app.support2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.form.ui.FormSheet
import app.editor.ResultCallback
import app.task.KeyedSlot
import app.task.TaskKey
import app.task.TaskResult
import chrome.DialogHandle

/**
 * One class serving several unrelated callers, told apart by [kind] (set by the constructor each
 * caller uses):
 *
 * - [KIND_HINT]: the hint line an annotation tool shows at the bottom of the page workspace
 *   (InkToolController, ToolController, StripController), built from the workspace [container].
 * - [KIND_FORM_SUBMIT]: the submit side of a form-field sheet (ValueSheet, ChoiceSheet,
 *   PropertiesSheet) and its [DialogHandle]: it locks the sheet while an edit runs, shows a
 *   failure on it, and closes it once the edit is done.
 * - [KIND_TASK_DONE]: the completion side of one app.task.TaskRunner submission: it frees the
 *   runner's in-flight slot and hands the work's [TaskResult] to the submitter's listener.
 * - Any other kind only keeps its three values (6: a translator's model configs and translate
 *   options, read back as [translateConfig]; 10: CoroutineUtils' empty default state).
 */
class ActionCallback private constructor(@JvmField val kind: Int) : ResultCallback {

    /** Kind [KIND_HINT]: the workspace the hint is shown in. */
    @JvmField
    var container: Any? = null

    /** Kind [KIND_HINT]: the hint view while it is on screen, else null. */
    private var hintView: TextView? = null

    /** Kind [KIND_FORM_SUBMIT]: the sheet whose edit this submits. */
    private var sheet: FormSheet? = null

    /** Kind [KIND_FORM_SUBMIT]: the handle the sheet was opened with. */
    private var handle: DialogHandle? = null

    /** The first two values of the plain constructor (kind 6: the source and target model configs). */
    private var first: Any? = null
    private var second: Any? = null

    /**
     * The plain constructor's third value; for kind 6 the ML Kit translate options (language pair)
     * that the translation events report.
     */
    @JvmField
    var translateConfig: Any? = null

    /** The hint overlay over [workspace]; nothing shows until [showHint]. */
    constructor(workspace: ViewGroup) : this(KIND_HINT) {
        container = workspace
    }

    /** The submit side of a form sheet opened through [handle]. */
    constructor(sheet: FormSheet, handle: DialogHandle) : this(KIND_FORM_SUBMIT) {
        this.sheet = sheet
        this.handle = handle
    }

    /**
     * Three values kept for [kind]: kind 6 is one model download's translator (source config,
     * target config, translate options); kind 10 is CoroutineUtils' empty default state.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) : this(kind) {
        this.first = first
        this.second = second
        this.translateConfig = third
    }

    /** Kind [KIND_TASK_DONE]: the submitter's listener of the work's result. */
    private var resultListener: app.task.ResultCallback? = null

    /**
     * Kind [KIND_TASK_DONE]: completes a submission to [runner] made under [key] (null when the
     * key held no slot). The boolean only tells this constructor apart and is not stored.
     */
    constructor(kind: Int, runner: KeyedSlot, key: TaskKey?, listener: app.task.ResultCallback, marker: Boolean) : this(kind) {
        this.first = runner
        this.second = key
        this.resultListener = listener
    }

    /**
     * Kind [KIND_TASK_DONE]: the work finished with [value] (the [TaskResult] the work built, or
     * null when it died on an unexpected error, which is reported as a failure). The slot is freed
     * first, so the listener may submit the next task right away.
     */
    override fun onResult(value: Any?) {
        val key = second as TaskKey?
        (first as KeyedSlot).release(key)
        val result = value as? TaskResult ?: TaskResult(key, false, null)
        resultListener!!.onResult(result)
    }

    /**
     * Kind [KIND_HINT]: shows the string [textRes] at the bottom of the workspace. The hint goes
     * away by itself after [HINT_MILLIS] so it does not cover the page for long.
     */
    fun showHint(textRes: Int) {
        val workspace = container as ViewGroup
        dismiss()
        val view = TextView(workspace.context)
        view.setText(textRes)
        view.setTextColor(0xFFFFFFFF.toInt())
        view.setBackgroundColor(0xB3000000.toInt())
        val pad = (8 * workspace.resources.displayMetrics.density).toInt()
        view.setPadding(pad * 2, pad, pad * 2, pad)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
        params.bottomMargin = pad * 2
        workspace.addView(view, params)
        hintView = view
        view.postDelayed({ removeHint(view) }, HINT_MILLIS)
    }

    /** Kind [KIND_HINT]: the tool changed; shows its hint [textRes] in place of the old one. */
    fun setHintRes(textRes: Int) {
        showHint(textRes)
    }

    /** Kind [KIND_HINT]: takes the hint off the workspace (the tool was closed). */
    fun dismiss() {
        hintView?.let { removeHint(it) }
    }

    private fun removeHint(view: View) {
        (container as ViewGroup).removeView(view)
        if (hintView === view) {
            hintView = null
        }
    }

    /**
     * Kind [KIND_FORM_SUBMIT]: true while the sheet is still on screen, and then the sheet is
     * locked for the edit about to run (error cleared, apply button and cancelling off) until
     * [showError] or [canReport] ends it. A closed sheet submits nothing.
     */
    fun isEnabled(): Boolean {
        val formSheet = sheet as FormSheet
        if (!(formSheet as View).isAttachedToWindow) {
            return false
        }
        formSheet.showError(null)
        formSheet.setSubmitting(true)
        handle?.setCancelEnabled(false)
        return true
    }

    /** Same as [isEnabled], under the name the chrome listeners call. */
    fun isActive(): Boolean = isEnabled()

    /** Kind [KIND_FORM_SUBMIT]: the edit failed; unlocks the sheet and shows [message] on it. */
    fun showError(message: String?) {
        val formSheet = sheet as FormSheet
        formSheet.setSubmitting(false)
        handle?.setCancelEnabled(true)
        formSheet.showError(message)
    }

    /**
     * Kind [KIND_FORM_SUBMIT]: the edit succeeded. Closes the sheet for good (state 2) and
     * returns true when it was still open, so the result is reported once; false when the user
     * had already closed it, whose dismissal was reported instead.
     */
    fun canReport(): Boolean {
        val view = sheet as View
        if (!view.isAttachedToWindow) {
            return false
        }
        handle?.setState(2)
        return true
    }

    companion object {
        /** The tool hint overlay. */
        const val KIND_HINT = 1

        /** The submit side of a form sheet. */
        const val KIND_FORM_SUBMIT = 2

        /** The completion of a task runner's submission. */
        const val KIND_TASK_DONE = 26

        /** How long a tool hint stays up. */
        const val HINT_MILLIS = 2500L
    }
}
