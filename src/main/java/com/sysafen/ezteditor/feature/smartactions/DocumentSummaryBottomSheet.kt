/*
 * Shows a bottom sheet that sends a document's extracted text to AI Office for a summary and
 * streams the partial summary into the sheet while the request runs. The document arrives as a
 * DocumentChatSource packed into fragment arguments by toArguments and read back by sourceFrom in
 * onCreate. onStart calls summarize once, which may first ask for a page range and then awaits the
 * runner. The runner's updates go through onSummaryUpdate and a throttled render posted on the
 * status view. The sheet swaps its content area among loading, error and success views, and the
 * success footer opens, saves, shares or copies the resulting DOCX and summary.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.SafDocumentNamePolicy
import com.sysafen.ezteditor.core.ui.R
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon

import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content views are rebuilt in place by renderLoading, renderError and renderSuccess rather than
 * swapped as fragments. The fields below hold the current set of views plus the throttle state for
 * streamed text.
 */
class DocumentSummaryBottomSheet : AiBottomSheetDialogFragment() {
    /**
     * Read from the arguments in onCreate. summarize replaces it with the narrowed source once a
     * page range is picked, so a retry reuses that range.
     */
    private lateinit var source: DocumentChatSource
    /**
     * Registered when the fragment is constructed, because the Activity Result API requires
     * registration before the fragment is created. saveAsOutput launches it with the display name
     * as the suggested file name, and the picked Uri goes to onSaveAsResult.
     */
    private val saveAs = registerForActivityResult(
        ActivityResultContracts.CreateDocument(DOCX_MIME),
    ) { destination -> onSaveAsResult(this, destination) }

    /**
     * Created with the application context, so the runner holds no reference to the Activity.
     */
    private lateinit var runner: ExtractedDocumentSummaryRunner
    private lateinit var content: LinearLayout
    private lateinit var footer: LinearLayout
    /**
     * Replaced by every renderLoading call. It is also the view whose handler carries the
     * throttled render and the runner's updates, so posts go to whichever status view is current.
     */
    private lateinit var status: TextView
    private var progress: ProgressBar? = null
    /**
     * Both streaming views stay null outside the loading state. clearSummaryRender nulls them, so
     * a late throttled render finds no target and does nothing.
     */
    private var streamCard: MaterialCardView? = null
    private var streamText: TextView? = null
    /**
     * Newest streamed markdown; each update overwrites it, so only the latest text is drawn.
     */
    private var pendingSummaryMarkdown = ""
    /**
     * True while renderPendingSummary is posted, so at most one render is queued at a time.
     */
    private var summaryRenderScheduled = false
    /**
     * Uptime of the last streamed render. Zero makes the next render run without delay.
     */
    private var lastSummaryRenderAt = 0L
    /**
     * Set only on success. onSaveAsResult does nothing while it is null.
     */
    private var output: SmartActionOutput? = null
    /**
     * Set at the start of summarize, so later onStart calls do not restart it, for example after
     * returning from the Open or Share app. Try again calls summarize directly.
     */
    private var started = false

    /**
     * One fixed instance, so removeCallbacks in clearSummaryRender can cancel the posted render.
     */
    private val renderPendingSummary = Runnable { runPendingSummary(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        source = sourceFrom(arguments)
        runner = ExtractedDocumentSummaryRunner(requireContext().applicationContext)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // buildContent runs renderLoading, which initializes content, footer and status before
            // onStart can call summarize.
            setContentView(buildContent())
            // The listener is the named companion function, so it shares code with onDialogShow.
            setOnShowListener { onDialogShow(this@DocumentSummaryBottomSheet, this, it) }
        }
    }

    override fun onStart() {
        super.onStart()
        if (!started) summarize()
    }

    override fun onDestroy() {
        // Removes any queued render before the fragment goes away, so the runnable does not
        // outlive it.
        clearSummaryRender()
        super.onDestroy()
    }

    private fun buildContent(): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Top corners rounded at 28 dp to match the background onDialogShow puts on the sheet
            // container.
            background = roundedTop(context.smartColor(R.color.smart_surface), context.dp(28f).toFloat())
            setPadding(context.dp(16f), context.dp(8f), context.dp(16f), context.dp(12f))
        }
        // The 40 × 4 dp bar centred above the header.
        root.addView(View(context).apply {
            background = rounded(context.smartColor(R.color.smart_line_strong), context.dp(3f))
        }, LinearLayout.LayoutParams(context.dp(40f), context.dp(4f)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            bottomMargin = context.dp(8f)
        })
        root.addView(buildHeader())
        val scroll = NestedScrollView(context).apply {
            isFillViewport = true
            clipToPadding = false
            isNestedScrollingEnabled = true
        }
        content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, context.dp(12f), 0, context.dp(12f))
        }
        scroll.addView(content, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // Height 0 with weight 1 makes the scroll area take whatever space the header and footer
        // leave, keeping the footer at the bottom.
        root.addView(
            scroll,
            LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f),
        )
        footer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Hidden until renderSuccess fills it with the output actions.
            visibility = View.GONE
        }
        root.addView(footer)
        // Sets up the initial loading views; summarize later replaces the message.
        renderLoading(uiCopy("Reading the PDF text extracted by PDFium…", "Đang đọc nội dung PDF do PDFium trích xuất…"))
        return root
    }

    /**
     * The header row holds the summary icon, the fixed title over the source title (one line,
     * ellipsized at the end), and a 48 dp close button that dismisses the sheet.
     */
    private fun buildHeader(): View {
        val context = requireContext()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = context.dp(60f)
        }
        row.addView(FrameLayout(context).apply {
            background = rounded(context.smartColor(R.color.smart_teal_soft), context.dp(15f))
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                val padding = context.dp(10f)
                setPadding(padding, padding, padding, padding)
                setWebPrototypeIcon(WebPrototypeIcon.SUMMARY, context.smartColor(R.color.smart_teal), true)
            }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }, LinearLayout.LayoutParams(context.dp(44f), context.dp(44f)))
        row.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(context.dp(11f), 0, context.dp(8f), 0)
            addView(TextView(context).apply {
                text = uiCopy("Summarize PDF", "Tóm tắt PDF")
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setTextColor(context.smartColor(R.color.smart_ink))
                typeface = Typeface.DEFAULT_BOLD
            })
            addView(TextView(context).apply {
                text = source.title
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
                setTextColor(context.smartColor(R.color.smart_muted))
            })
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        row.addView(ImageView(context).apply {
            contentDescription = uiCopy("Close", "Đóng")
            scaleType = ImageView.ScaleType.FIT_CENTER
            val padding = context.dp(13f)
            setPadding(padding, padding, padding, padding)
            setWebPrototypeIcon(WebPrototypeIcon.CLOSE, context.smartColor(R.color.smart_muted))
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(context.dp(48f), context.dp(48f)))
        return row
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled with the fragment. Both the success and
     * failure paths check canUpdateAiUi before touching views.
     */
    private fun summarize() {
        started = true
        renderLoading(uiCopy("Sending the complete PDF text to AI Office…", "Đang gửi toàn bộ nội dung PDF tới AI Office…"))
        lifecycleScope.launch {
            try {
                var input = source
                // Large documents let the user pick a page range before sending.
                if (input.characterCount > 100_000) {
                    val pages = DocumentChatContentStore.readPageDocument(input)
                    val range = AiPageRangeDialog.select(
                        this@DocumentSummaryBottomSheet,
                        pages,
                        DocumentPageTextExtractor.unitName(input.family),
                    ) ?: run {
                        dismissAllowingStateLoss()
                        return@launch
                    }
                    // The narrowed source is also stored in the field, so the retry button and the
                    // header's data refer to the same range.
                    input = DocumentChatContentStore.selectRange(requireContext(), input, range)
                    source = input
                    renderLoading(uiCopy("Sending the selected document range to AI Office…", "Đang gửi phạm vi tài liệu đã chọn tới AI Office…"))
                }
                // Suspends until the runner finishes. Meanwhile its updates, which may come from
                // any thread, flow into onSummaryUpdate.
                val result = runner.run(input) { update -> onSummaryUpdate(this@DocumentSummaryBottomSheet, update) }
                if (!canUpdateAiUi) return@launch
                output = result
                renderSuccess(result)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (cause: Throwable) {
                if (!canUpdateAiUi) return@launch
                renderError(
                    cause.message
                        ?: uiCopy("Could not summarize this PDF.", "Không thể tóm tắt PDF này."),
                )
            }
        }
    }

    // Throttles streamed summary updates to one render per interval.
    private fun queueSummaryRender(markdown: String) {
        // The update is dropped when the UI can no longer be changed. Otherwise the newest text is
        // stored even if a render is already queued.
        if (!canUpdateAiUi) return
        pendingSummaryMarkdown = markdown
        if (summaryRenderScheduled) return
        // For example, with the 80 ms interval, a render 30 ms ago gives a 50 ms delay. One 200 ms
        // ago gives -120, coerced to 0, so the render runs immediately.
        val elapsed = SystemClock.uptimeMillis() - lastSummaryRenderAt
        val delay = (SUMMARY_STREAM_UI_INTERVAL_MS - elapsed).coerceAtLeast(0L)
        summaryRenderScheduled = true
        status.postDelayed(renderPendingSummary, delay)
    }

    /**
     * Called before every rebuild and on destroy. The isInitialized check covers destruction
     * before buildContent ever assigned status.
     */
    private fun clearSummaryRender() {
        if (::status.isInitialized) {
            status.removeCallbacks(renderPendingSummary)
        }
        summaryRenderScheduled = false
        pendingSummaryMarkdown = ""
        // Resetting to 0 lets the first streamed render of the next attempt run at once.
        lastSummaryRenderAt = 0L
        streamCard = null
        streamText = null
    }

    /**
     * Clears the stream state first, then rebuilds the spinner, status text and a hidden stream
     * card. The footer is hidden so no stale output actions remain during a retry.
     */
    private fun renderLoading(message: String) {
        clearSummaryRender()
        content.removeAllViews()
        footer.visibility = View.GONE
        val context = requireContext()
        progress = ProgressBar(context).apply { isIndeterminate = true }
        content.addView(progress, LinearLayout.LayoutParams(context.dp(38f), context.dp(38f)).apply {
            topMargin = context.dp(26f)
        })
        status = TextView(context).apply {
            text = message
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(context.smartColor(R.color.smart_ink_2))
            setPadding(context.dp(18f), context.dp(16f), context.dp(18f), 0)
        }
        content.addView(status)
        // Stays GONE until runPendingSummary has non-blank markdown to show.
        streamCard = MaterialCardView(context).apply {
            visibility = View.GONE
            radius = context.dp(15f).toFloat()
            cardElevation = 0f
            strokeWidth = context.dp(1f)
            strokeColor = context.smartColor(R.color.smart_line)
            setCardBackgroundColor(context.smartColor(R.color.smart_surface_soft))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(context.dp(14f), context.dp(12f), context.dp(14f), context.dp(12f))
                addView(TextView(context).apply {
                    text = uiCopy("AI Office summary", "Tóm tắt từ AI Office")
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
                    setTextColor(context.smartColor(R.color.smart_teal))
                    typeface = Typeface.DEFAULT_BOLD
                })
                streamText = TextView(context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setTextColor(context.smartColor(R.color.smart_ink))
                    setLineSpacing(context.dp(2f).toFloat(), 1.14f)
                    setTextIsSelectable(true)
                    setPadding(0, context.dp(8f), 0, 0)
                }
                addView(streamText)
            })
        }
        content.addView(streamCard, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = context.dp(16f)
        })
    }

    /**
     * Returns early once the UI may no longer be updated. The Try again button reruns summarize
     * with the current source, including any range chosen earlier.
     */
    private fun renderError(message: String) {
        if (!canUpdateAiUi) return
        clearSummaryRender()
        val context = requireContext()
        content.removeAllViews()
        footer.visibility = View.GONE
        content.addView(TextView(context).apply {
            text = uiCopy("Summary failed", "Tóm tắt chưa thành công")
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
            setTextColor(context.smartColor(R.color.smart_danger))
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, context.dp(28f), 0, context.dp(8f))
        })
        content.addView(TextView(context).apply {
            text = message
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(context.smartColor(R.color.smart_ink_2))
            setPadding(context.dp(18f), 0, context.dp(18f), context.dp(18f))
        })
        content.addView(actionButton(uiCopy("Try again", "Thử lại"), primary = true) { summarize() })
    }

    /**
     * Replaces the loading views with the result card and fills the footer. The trimmed text shown
     * here is also the text the Copy button uses.
     */
    private fun renderSuccess(result: SmartActionOutput) {
        clearSummaryRender()
        val context = requireContext()
        val display = result.inlineContent.trim()
        content.removeAllViews()
        content.addView(FrameLayout(context).apply {
            background = rounded(context.smartColor(R.color.smart_teal_soft), context.dp(25f))
            addView(ImageView(context).apply {
                val padding = context.dp(13f)
                setPadding(padding, padding, padding, padding)
                setWebPrototypeIcon(WebPrototypeIcon.SUMMARY, context.smartColor(R.color.smart_teal), true)
            }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }, LinearLayout.LayoutParams(context.dp(54f), context.dp(54f)))
        content.addView(TextView(context).apply {
            text = uiCopy("Summary ready", "Bản tóm tắt đã sẵn sàng")
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setTextColor(context.smartColor(R.color.smart_ink))
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, context.dp(14f), 0, context.dp(4f))
        })
        content.addView(TextView(context).apply {
            text = result.displayName
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
            setTextColor(context.smartColor(R.color.smart_muted))
            setPadding(0, 0, 0, context.dp(12f))
        })
        content.addView(MaterialCardView(context).apply {
            radius = context.dp(15f).toFloat()
            cardElevation = 0f
            strokeWidth = context.dp(1f)
            strokeColor = context.smartColor(R.color.smart_line)
            setCardBackgroundColor(context.smartColor(R.color.smart_surface_soft))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(context.dp(14f), context.dp(13f), context.dp(14f), context.dp(13f))
                addView(TextView(context).apply {
                    text = uiCopy("AI Office summary", "Tóm tắt từ AI Office")
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
                    setTextColor(context.smartColor(R.color.smart_teal))
                    typeface = Typeface.DEFAULT_BOLD
                })
                addView(TextView(context).apply {
                    // Only the first 20,000 characters are rendered inline; the copied text is the
                    // full trimmed summary.
                    AiMarkdownRenderer.setMarkdown(this, display.take(MAX_INLINE_SUMMARY_CHARS))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setTextColor(context.smartColor(R.color.smart_ink))
                    setLineSpacing(context.dp(2f).toFloat(), 1.14f)
                    setTextIsSelectable(true)
                    setPadding(0, context.dp(8f), 0, 0)
                })
            })
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        content.addView(TextView(context).apply {
            text = uiCopy(
                "The AI Office session is ready for Chat with document. The source PDF remains unchanged.",
                "Session AI Office đã sẵn sàng cho Trò chuyện với tài liệu. PDF nguồn không bị thay đổi.",
            )
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
            setTextColor(context.smartColor(R.color.smart_muted))
            gravity = Gravity.CENTER
            setPadding(context.dp(12f), context.dp(12f), context.dp(12f), 0)
        })
        renderFooter(result, display)
    }

    /**
     * The copy button spans the full width. Below it, three buttons with weight 1 and width 0
     * share one 46 dp row equally, 7 dp apart.
     */
    private fun renderFooter(result: SmartActionOutput, summaryText: String) {
        val context = requireContext()
        footer.removeAllViews()
        footer.visibility = View.VISIBLE
        footer.addView(actionButton(uiCopy("Copy summary", "Sao chép tóm tắt"), primary = true) {
            copySummary(context, summaryText, this)
        })
        footer.addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(actionButton(uiCopy("Open DOCX", "Mở DOCX")) { openOutput(this@DocumentSummaryBottomSheet, result) }, LinearLayout.LayoutParams(0, context.dp(46f), 1f))
            addView(actionButton(uiCopy("Save as", "Lưu thành")) { saveAsOutput(this@DocumentSummaryBottomSheet, result) }, LinearLayout.LayoutParams(0, context.dp(46f), 1f).apply {
                marginStart = context.dp(7f)
            })
            addView(actionButton(uiCopy("Share", "Chia sẻ")) { shareOutput(this@DocumentSummaryBottomSheet, result) }, LinearLayout.LayoutParams(0, context.dp(46f), 1f).apply {
                marginStart = context.dp(7f)
            })
        }, LinearLayout.LayoutParams(MATCH_PARENT, context.dp(46f)).apply {
            topMargin = context.dp(7f)
        })
    }

    /**
     * Minimum widths are zeroed so the three row buttons can shrink to equal thirds. Only primary
     * buttons get the brand tint and on_primary text; the others keep the default MaterialButton
     * style.
     */
    private fun actionButton(text: String, primary: Boolean = false, onClick: () -> Unit): MaterialButton {
        return MaterialButton(requireContext(), null).apply {
            this.text = text
            setAllCaps(false)
            minWidth = 0
            minimumWidth = 0
            cornerRadius = context.dp(13f)
            if (primary) {
                setTextColor(context.smartColor(R.color.on_primary))
                backgroundTintList = ColorStateList.valueOf(context.smartColor(R.color.smart_brand))
            }
            setOnClickListener { onClick() }
        }
    }

    /**
     * runCatching covers both a missing viewer and a failing FileProvider lookup, and either case
     * shows the same toast.
     */
    private fun open(result: SmartActionOutput) {
        runCatching {
            ExternalOpenAdsBridge.pendingOpenAds()
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(outputUri(result), result.mimeType)
                // The Uri is also put in clipData with FLAG_GRANT_READ_URI_PERMISSION, so the
                // receiving app is granted read access to the file.
                clipData = ClipData.newUri(requireContext().contentResolver, result.displayName, outputUri(result))
                putExtra("com.sysafen.ezteditor.extra.REQUIRE_SAVE_AS", true)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            })
        }.onFailure {
            Toast.makeText(requireContext(), uiCopy("No app can open this DOCX", "Không tìm thấy ứng dụng mở được DOCX"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the DOCX through a system chooser. The Uri is placed in both EXTRA_STREAM and clipData
     * so the read grant applies to it.
     */
    private fun share(result: SmartActionOutput) {
        runCatching {
            val uri = outputUri(result)
            ExternalOpenAdsBridge.pendingOpenAds()
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = result.mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                clipData = ClipData.newUri(requireContext().contentResolver, result.displayName, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(
                Intent.createChooser(
                    intent,
                    uiCopy("Share summary", "Chia sẻ bản tóm tắt"),
                ),
            )
        }.onFailure {
            Toast.makeText(
                requireContext(),
                uiCopy("Could not share the summary", "Không thể chia sẻ bản tóm tắt"),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Maps the output file to a content Uri under the package's ".fileprovider" authority.
     * FileProvider throws IllegalArgumentException for a file outside its configured paths, and
     * the callers catch this.
     */
    private fun outputUri(result: SmartActionOutput): Uri {
        val context = requireContext()
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            File(result.absolutePath),
        )
    }

    /**
     * The locale is read on every call, so text built after a language change follows the new
     * locale. Any language other than "vi" gets English.
     */
    private fun uiCopy(english: String, vietnamese: String): String {
        return if (Locale.getDefault().language.equals("vi", ignoreCase = true))
            vietnamese
        else
            english
    }

    companion object {
        private const val TAG = "DocumentSummaryBottomSheet"
        /**
         * 80 ms between streamed renders caps them at about 12 per second.
         */
        private const val SUMMARY_STREAM_UI_INTERVAL_MS = 80L
        private const val MAX_INLINE_SUMMARY_CHARS = 20_000
        private const val ARG_LOCAL_ID = "local_id"
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT_PATH = "text_path"
        private const val ARG_FAMILY = "family"
        private const val ARG_PAGE_COUNT = "page_count"
        private const val ARG_WORD_COUNT = "word_count"
        private const val ARG_CHARACTER_COUNT = "character_count"
        private const val ARG_PAGE_TEXT_PATH = "page_text_path"
        private const val ARG_FROM_PAGE = "from_page"
        private const val ARG_TO_PAGE = "to_page"

        /** The arguments both document sheets (summary and chat) carry their [source] in. */
        internal fun toArguments(source: DocumentChatSource): Bundle = Bundle().apply {
            putString(ARG_LOCAL_ID, source.localDocumentId)
            putString(ARG_TITLE, source.title)
            putString(ARG_TEXT_PATH, source.textCachePath)
            // Stored by enum name and parsed back with valueOf in sourceFrom.
            putString(ARG_FAMILY, source.family.name)
            putInt(ARG_PAGE_COUNT, source.pageCount)
            putInt(ARG_WORD_COUNT, source.wordCount)
            putInt(ARG_CHARACTER_COUNT, source.characterCount)
            putString(ARG_PAGE_TEXT_PATH, source.pageTextCachePath)
            putInt(ARG_FROM_PAGE, source.fromPage)
            putInt(ARG_TO_PAGE, source.toPage)
        }

        /**
         * The source back from [arguments]. Missing string arguments become empty strings. A toPage
         * that was not passed falls back to the page count, or to 1 when the count is below 1.
         */
        internal fun sourceFrom(arguments: Bundle): DocumentChatSource =
            DocumentChatSource(
                localDocumentId = arguments.getString(ARG_LOCAL_ID).orEmpty(),
                title = arguments.getString(ARG_TITLE).orEmpty(),
                textCachePath = arguments.getString(ARG_TEXT_PATH).orEmpty(),
                family = runCatching {
                    // An empty or unknown name makes valueOf throw, and the family falls back to
                    // PDF.
                    SmartDocumentFamily.valueOf(arguments.getString(ARG_FAMILY).orEmpty())
                }.getOrDefault(SmartDocumentFamily.PDF),
                pageCount = arguments.getInt(ARG_PAGE_COUNT),
                wordCount = arguments.getInt(ARG_WORD_COUNT),
                characterCount = arguments.getInt(ARG_CHARACTER_COUNT),
                pageTextCachePath = arguments.getString(ARG_PAGE_TEXT_PATH).orEmpty(),
                fromPage = arguments.getInt(ARG_FROM_PAGE, 1),
                toPage = arguments.getInt(ARG_TO_PAGE, arguments.getInt(ARG_PAGE_COUNT).takeIf { count -> count >= 1 } ?: 1),
            )

        private const val DOCX_MIME =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

        @JvmStatic
        fun show(manager: FragmentManager, source: DocumentChatSource) {
            // Showing after state is saved would throw, and a sheet already under TAG means a
            // second tap is ignored, so at most one summary sheet exists per manager.
            if (manager.isStateSaved) return
            if (manager.findFragmentByTag(TAG) != null) return
            DocumentSummaryBottomSheet().apply {
                arguments = toArguments(source)
            }.show(manager, TAG)
        }

        // The sheet's callbacks, named so the merged listener classes (BottomSheetShowListener,
        // SheetResultListener, SheetTaskRunnable, SheetRunnableDispatcher, SummarySupplier,
        // SheetInvokeSupplier) run the same code as the sheet's own lambdas.

        /**
         * The Save-as picker's result: the finished DOCX is copied into [destination], which is
         * null when the user cancelled, and a toast tells whether it worked.
         */
        @JvmStatic
        fun onSaveAsResult(sheet: DocumentSummaryBottomSheet, destination: Uri?) {
            with(sheet) {
                // Nothing is written when there is no finished output or when the picker was
                // cancelled.
                val result = output ?: return
                destination ?: return
                // The application context is used inside the IO block, so the copy does not hold
                // the Activity.
                val context = requireContext().applicationContext
                lifecycleScope.launch {
                    val error = withContext(Dispatchers.IO) {
                        runCatching {
                            // The Uri returned here, not the picked one, is the one written to.
                            val target = SafDocumentNamePolicy.ensureExtension(
                                context,
                                destination,
                                "docx",
                            )
                            // Mode "w" opens the destination for writing. A null stream becomes an
                            // IllegalStateException via error, which runCatching turns into the
                            // failure toast.
                            context.contentResolver.openOutputStream(target, "w")?.use { stream ->
                                FileInputStream(File(result.absolutePath)).use { input ->
                                    input.copyTo(stream)
                                }
                                stream.flush()
                            } ?: error("Cannot open destination")
                        }.exceptionOrNull()
                    }
                    Toast.makeText(
                        requireContext(),
                        if (error == null) {
                            uiCopy("Summary saved", "Đã lưu bản tóm tắt")
                        } else {
                            uiCopy("Could not save the summary", "Không thể lưu bản tóm tắt")
                        },
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }

        /** A throttled render of the newest streamed summary, as [queueSummaryRender] posts it. */
        @JvmStatic
        fun runPendingSummary(sheet: DocumentSummaryBottomSheet) {
            with(sheet) {
                // Cleared before any early return, so the next update can schedule a new render.
                summaryRenderScheduled = false
                if (!canUpdateAiUi) return
                val display = pendingSummaryMarkdown.take(MAX_INLINE_SUMMARY_CHARS)
                val view = streamText ?: return
                // Blank text keeps the stream card hidden, as in the analyzing phase before any
                // summary text arrives.
                if (display.isBlank()) return
                streamCard?.visibility = View.VISIBLE
                AiMarkdownRenderer.setMarkdown(view, display)
                // Recorded after drawing, so queueSummaryRender measures the interval from the
                // last actual render.
                lastSummaryRenderAt = SystemClock.uptimeMillis()
            }
        }

        /** Run when [dialog] shows: the rounded sheet opens fully expanded at 90% height. */
        @JvmStatic
        fun onDialogShow(fragment: DocumentSummaryBottomSheet, dialog: BottomSheetDialog, shown: android.content.DialogInterface) {
            with(fragment) {
                if (!canUpdateAiUi) return
                // Without the sheet container there is nothing to size, so the listener stops.
                val sheet = dialog.findViewById<FrameLayout?>(com.synedor.documentreader.wordoffice.R.id.design_bottom_sheet)
                    ?: return
                sheet.background = roundedTop(requireContext().smartColor(R.color.smart_surface), requireContext().dp(28f).toFloat())
                val parent = sheet.parent as? View
                // Before layout the parent height can be 0, so the screen height is used instead.
                // For example, a 2000 px parent gives a 1800 px sheet.
                val parentHeight = parent?.height?.takeIf { height -> height > 0 }
                    ?: resources.displayMetrics.heightPixels
                val height = (parentHeight * 0.9f).toInt()
                sheet.layoutParams = sheet.layoutParams.apply { this.height = height }
                // The peek height equals the full height, collapsed is skipped and dragging is
                // off, so the sheet stays expanded at that height. The close button dismisses it.
                BottomSheetBehavior.from(sheet).apply {
                    isHideable = true
                    skipCollapsed = true
                    isFitToContents = false
                    isDraggable = false
                    peekHeight = height
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
                sheet.requestLayout()
            }
        }

        /**
         * A runner [update], from any thread: the status says what AI Office does now and the
         * summary so far streams in, both posted to the status view's thread.
         */
        @JvmStatic
        fun onSummaryUpdate(sheet: DocumentSummaryBottomSheet, update: AiOfficeSummaryUpdate) {
            with(sheet) {
                // A non-blank runner message wins. Otherwise the label says analyzing until
                // summary text exists, and writing after that.
                val label = update.message.takeIf(String::isNotBlank)
                    ?: if (update.summary.isBlank()) {
                        uiCopy("AI Office is analyzing the PDF…", "AI Office đang phân tích PDF…")
                    } else {
                        uiCopy("AI Office is writing the summary…", "AI Office đang viết bản tóm tắt…")
                    }
                // Hands off to the status view's thread, since the runner may call from a
                // background thread.
                status.post { onStatusUpdate(sheet, label, update) }
            }
        }

        /** A runner update on the UI thread: the status shows [label], the summary streams in. */
        @JvmStatic
        fun onStatusUpdate(sheet: DocumentSummaryBottomSheet, label: String, update: AiOfficeSummaryUpdate) {
            with(sheet) {
                // The check runs on the UI thread when the post executes, because the sheet may
                // have closed in the meantime.
                if (canUpdateAiUi) {
                    status.text = label
                    if (update.summary.isNotBlank()) queueSummaryRender(update.summary)
                }
            }
        }

        /** The footer's Copy button: the full trimmed [summaryText] goes to the clipboard. */
        @JvmStatic
        fun copySummary(context: Context, summaryText: String, sheet: DocumentSummaryBottomSheet) {
            with(sheet) {
                // If the clipboard service is unavailable nothing is copied, but the toast still
                // shows.
                context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(
                    ClipData.newPlainText("AI Office summary", summaryText),
                )
                Toast.makeText(
                    context,
                    uiCopy("Summary copied", "Đã sao chép bản tóm tắt"),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        /** The footer's Open DOCX button. */
        @JvmStatic
        fun openOutput(sheet: DocumentSummaryBottomSheet, output: SmartActionOutput) = sheet.open(output)

        /**
         * The footer's Save as button. The display name is only the suggested file name; the saved
         * Uri has its extension checked in the result callback.
         */
        @JvmStatic
        fun saveAsOutput(sheet: DocumentSummaryBottomSheet, output: SmartActionOutput) {
            // Launches the CreateDocument picker for the DOCX MIME type; the copy happens only
            // after the result arrives in onSaveAsResult.
            ExternalOpenAdsBridge.pendingOpenAds()
            sheet.saveAs.launch(output.displayName)
        }

        /** The footer's Share button. */
        @JvmStatic
        fun shareOutput(sheet: DocumentSummaryBottomSheet, output: SmartActionOutput) = sheet.share(output)
    }
}
