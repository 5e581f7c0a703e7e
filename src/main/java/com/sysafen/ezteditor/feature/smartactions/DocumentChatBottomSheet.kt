package com.sysafen.ezteditor.feature.smartactions

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysafen.ezteditor.core.ui.R
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Chat about one document with AI Office: the sheet first prepares the document (its extracted
 * text is summarized once on the server, or an earlier server session is reused), then each
 * question the user sends is answered from it, streaming into the last bubble. A failed answer
 * shows an error bubble whose retry asks the same question again.
 */
class DocumentChatBottomSheet : AiBottomSheetDialogFragment() {
    private lateinit var source: DocumentChatSource
    private lateinit var gateway: AiOfficeDocumentChatGateway
    private val messages = ArrayList<DocumentChatMessage>()
    private lateinit var list: RecyclerView
    private lateinit var input: EditText
    private lateinit var status: TextView
    /** Follow-up questions AI Office suggested with the last answer; a tap asks one. */
    private lateinit var suggestions: LinearLayout
    /** True once the server holds the document; questions are sent only then. */
    private var prepared = false
    private var busy = false
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // The same arguments as DocumentSummaryBottomSheet's, written by show().
        source = DocumentSummaryBottomSheet.sourceFrom(arguments)
        gateway = AiOfficeRepository(requireContext().applicationContext)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            setContentView(buildContent())
            setOnShowListener { onDialogShow(this@DocumentChatBottomSheet, this, it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Prepared once; a later start (back from another app) keeps the conversation.
        if (!started) prepareDocument()
    }

    private fun buildContent(): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = roundedTop(context.smartColor(R.color.smart_surface), context.dp(28f).toFloat())
            setPadding(context.dp(16f), context.dp(8f), context.dp(16f), context.dp(12f))
        }
        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(TextView(context).apply {
            text = source.title
            maxLines = 1
            textSize = 18f
            setTextColor(context.smartColor(R.color.smart_ink))
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        header.addView(ImageView(context).apply {
            val padding = context.dp(13f)
            setPadding(padding, padding, padding, padding)
            setWebPrototypeIcon(WebPrototypeIcon.CLOSE, context.smartColor(R.color.smart_muted))
            setOnClickListener { onCloseClick(this@DocumentChatBottomSheet, it) }
        }, LinearLayout.LayoutParams(context.dp(48f), context.dp(48f)))
        root.addView(header)
        status = TextView(context).apply { setTextColor(context.smartColor(R.color.smart_muted)) }
        root.addView(status)
        list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
            adapter = DocumentChatAdapter(messages, ::ask, ::copy)
        }
        root.addView(list, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        suggestions = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(suggestions)
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        input = EditText(context).apply { hint = "Ask about this document" }
        row.addView(input, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        row.addView(TextView(context).apply {
            text = "Send"
            val padding = context.dp(12f)
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onSendClick(this@DocumentChatBottomSheet, it) }
        })
        root.addView(row)
        return root
    }

    /** Sends the document's text to AI Office once (or reuses its session); questions wait for it. */
    private fun prepareDocument() {
        started = true
        status.text = "Preparing the document…"
        lifecycleScope.launch {
            try {
                val text = DocumentChatContentStore.readText(source)
                gateway.prepareDocumentChat(source.localDocumentId, text) { update ->
                    onSummaryUpdate(this@DocumentChatBottomSheet, update)
                }
                if (!canUpdateAiUi) return@launch
                prepared = true
                status.text = "Ask a question about the document."
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (cause: Throwable) {
                if (canUpdateAiUi) status.text = cause.message ?: "Could not prepare this document for chat."
            }
        }
    }

    /**
     * Asks [question]: a user bubble and a loading answer bubble are added, the answer streams
     * into that bubble and ends as the answer with its sources, or an error bubble with retry.
     * Returns false while the document is not prepared or another answer is on its way.
     */
    private fun ask(question: String): Boolean {
        if (!prepared || busy) return false
        busy = true
        showSuggestions(emptyList())
        messages.add(DocumentChatMessage(DocumentChatRole.USER, question))
        messages.add(DocumentChatMessage(DocumentChatRole.ASSISTANT, "", loading = true))
        val answerIndex = messages.size - 1
        refresh()
        lifecycleScope.launch {
            val answer = try {
                val result = gateway.chat(source.localDocumentId, question) { update ->
                    postStreamUpdate(this@DocumentChatBottomSheet, answerIndex, update)
                }
                suggestions.post { if (canUpdateAiUi) showSuggestions(result.suggestions) }
                DocumentChatMessage(DocumentChatRole.ASSISTANT, result.answer, result.sources)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (cause: Throwable) {
                DocumentChatMessage(DocumentChatRole.ASSISTANT, cause.message ?: "Could not answer.", error = true, retryQuestion = question)
            }
            busy = false
            if (!canUpdateAiUi) return@launch
            messages[answerIndex] = answer
            refresh()
        }
        return true
    }

    private fun showSuggestions(prompts: List<String>) {
        suggestions.removeAllViews()
        for (prompt in prompts.filter(String::isNotBlank)) {
            suggestions.addView(TextView(requireContext()).apply {
                text = prompt
                setTextColor(context.smartColor(R.color.smart_teal))
                setPadding(0, context.dp(6f), 0, context.dp(6f))
                setOnClickListener { onSuggestionClick(this@DocumentChatBottomSheet, prompt, it) }
            })
        }
    }

    private fun refresh() {
        list.adapter?.notifyDataSetChanged()
        scrollToLatestMessage(this)
    }

    private fun copy(text: String) {
        val context = requireContext()
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(source.title, text))
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val TAG = "DocumentChatBottomSheet"

        /**
         * Opens the chat for [source] unless the state is saved or a chat sheet is already open;
         * the source travels in the arguments so the sheet survives recreation.
         */
        @JvmStatic
        fun show(manager: FragmentManager, source: DocumentChatSource) {
            if (manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return
            DocumentChatBottomSheet().apply {
                arguments = DocumentSummaryBottomSheet.toArguments(source)
            }.show(manager, TAG)
        }

        // The sheet's callbacks, named so the merged listener classes (BottomSheetShowListener,
        // ChatClickListener, ViewClickDispatcher, SheetStatusRunnable, ChatResultMapper,
        // SheetRunnable) run the same code as the sheet's own lambdas.

        /** Run when [dialog] shows: it opens fully expanded at 90% of the screen height, as the summary sheet does. */
        @JvmStatic
        fun onDialogShow(fragment: DocumentChatBottomSheet, dialog: BottomSheetDialog, shown: android.content.DialogInterface) {
            val sheet = dialog.findViewById<FrameLayout?>(com.synedor.documentreader.wordoffice.R.id.design_bottom_sheet)
                ?: return
            val height = (fragment.resources.displayMetrics.heightPixels * 0.9f).toInt()
            sheet.layoutParams = sheet.layoutParams.apply { this.height = height }
            BottomSheetBehavior.from(sheet).apply {
                skipCollapsed = true
                peekHeight = height
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        /** The header's close button. */
        @JvmStatic
        fun onCloseClick(sheet: DocumentChatBottomSheet, view: View) = sheet.dismiss()

        /** The Send button: the typed question is asked and the field cleared once it is on its way. */
        @JvmStatic
        fun onSendClick(sheet: DocumentChatBottomSheet, view: View) {
            val question = sheet.input.text.toString().trim()
            if (question.isNotEmpty() && sheet.ask(question)) sheet.input.setText("")
        }

        /** A tap on a suggested follow-up question asks it. */
        @JvmStatic
        fun onSuggestionClick(sheet: DocumentChatBottomSheet, prompt: String, view: View) {
            sheet.ask(prompt)
        }

        /** A preparation [update] from AI Office: its message goes to the status line, on the UI thread. */
        @JvmStatic
        fun onSummaryUpdate(sheet: DocumentChatBottomSheet, update: AiOfficeSummaryUpdate) {
            sheet.status.post { updateStatusText(sheet, update.message) }
        }

        /** A preparation update's [message], shown on the status line while the sheet is alive. */
        @JvmStatic
        fun updateStatusText(sheet: DocumentChatBottomSheet, message: String) {
            if (sheet.canUpdateAiUi && message.isNotBlank()) sheet.status.text = message
        }

        /** The list jumps to the newest message, if there is one. */
        @JvmStatic
        fun scrollToLatestMessage(sheet: DocumentChatBottomSheet) {
            if (sheet.messages.isNotEmpty()) sheet.list.scrollToPosition(sheet.messages.size - 1)
        }

        /** A streamed answer [update] for the bubble at [answerIndex], posted to the list's thread. */
        @JvmStatic
        fun postStreamUpdate(sheet: DocumentChatBottomSheet, answerIndex: Int, update: AiOfficeChatUpdate) {
            sheet.list.post { applyStreamUpdate(sheet, answerIndex, update) }
        }

        /** The loading bubble at [answerIndex] shows the answer so far while that answer is awaited. */
        @JvmStatic
        fun applyStreamUpdate(sheet: DocumentChatBottomSheet, answerIndex: Int, update: AiOfficeChatUpdate) {
            if (sheet.canUpdateAiUi && sheet.busy && update.answer.isNotBlank()) {
                sheet.messages[answerIndex] = DocumentChatMessage(DocumentChatRole.ASSISTANT, update.answer, update.sources, loading = true)
                sheet.refresh()
            }
        }
    }
}
