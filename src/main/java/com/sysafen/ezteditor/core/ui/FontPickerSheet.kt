/*
 * Builds and shows a bottom-sheet font picker whose list follows a flow of catalog snapshots and
 * the text in its search box. show lays out a grab handle, title, search field, scanning status
 * line and RecyclerView. It collects the flow on a main-thread scope and passes each snapshot to
 * Adapter.submit, while text changes go to Adapter.filter. Both end in rebuild, which turns the
 * current snapshot, query and picker options into header and font rows that AsyncListDiffer diffs
 * in the background. A row either reports a pick through onPick, closing the sheet first, or asks
 * for a cloud download through onDownload. Dismissing the sheet cancels the shared scope, which
 * stops the collection and any preview typeface loads.
 */
package com.sysafen.ezteditor.core.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.common.FontEntry
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FontPickerSheet {
  /**
   * Returns the dialog already shown and expanded. Picks arrive through onPick, where null means
   * the default row. onDismiss runs after the scope is cancelled on every dismissal, including the
   * one that follows a pick.
   */
  fun show(
    context: Context,
    options: FontPickerOptions,
    catalog: Flow<FontPickerCatalogSnapshot>,
    onDownload: (FontEntry) -> Unit,
    onDismiss: () -> Unit = {},
    onPick: (FontEntry?) -> Unit,
  ): BottomSheetDialog {
    val dialog = BottomSheetDialog(context)
    // SupervisorJob keeps one failed child, such as a preview load, from cancelling the catalog
    // collection. Dispatchers.Main.immediate runs launched work at once when already on the main
    // thread, so views are only touched from that thread.
    val scope = CoroutineScope(
      SupervisorJob() +
        Dispatchers.Main.immediate,
    )

    val root = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      setBackgroundResource(R.drawable.bg_sheet)
      setPadding(context.dp(16f), context.dp(8f), context.dp(16f), context.dp(16f))
    }

    root.addView(
      View(context).apply {
        setBackgroundResource(R.drawable.sheet_grab)
      },
      LinearLayout.LayoutParams(context.dp(36f), context.dp(4f)).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        topMargin = context.dp(4f)
        bottomMargin = context.dp(10f)
      },
    )
    root.addView(
      TextView(context).apply {
        text = options.title
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColor(context, R.color.ink))
      },
      LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
      ).apply { bottomMargin = context.dp(12f) },
    )

    val search = EditText(context).apply {
      hint = context.getString(R.string.font_picker_search)
      isSingleLine = true
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
      setCompoundDrawablesWithIntrinsicBounds(
        R.drawable.ic_search,
        0,
        0,
        0,
      )
      compoundDrawablePadding = context.dp(8f)
      setBackgroundResource(R.drawable.bg_input)
      setPadding(context.dp(12f), 0, context.dp(12f), 0)
    }
    root.addView(
      search,
      LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        context.dp(48f),
      ),
    )
    // Visible until the first snapshot arrives; from then on each snapshot shows or hides it by
    // scanningDeviceFonts.
    val status = TextView(context).apply {
      text = context.getString(R.string.font_picker_scanning)
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
      setTextColor(ContextCompat.getColor(context, R.color.muted))
      setPadding(context.dp(4f), context.dp(8f), context.dp(4f), context.dp(4f))
    }
    root.addView(status)

    // Picking closes the sheet before reporting the entry, so the caller gets the choice with the
    // sheet already dismissing.
    val adapter = Adapter(context, options, scope, onDownload) { entry ->
      dialog.dismiss()
      onPick(entry)
    }
    val list = RecyclerView(context).apply {
      layoutManager = LinearLayoutManager(context)
      // Fixed size fits here because the list's height comes from its layout weight below, not
      // from its items.
      setHasFixedSize(true)
      this.adapter = adapter
      contentDescription = context.getString(R.string.font_picker_list)
      addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(
          rv: RecyclerView,
          e: MotionEvent,
        ): Boolean {
          // Keep the sheet from being dragged while the list is being touched.
          when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> dialog.behavior.isDraggable = false
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> dialog.behavior.isDraggable = true
          }
          // Returning false leaves every touch with the list, so rows still scroll and receive
          // clicks; only the sheet's drag is switched off and back on.
          return false
        }
      })
    }
    // Zero height with weight 1 gives the list whatever the fixed sheet height leaves after the
    // handle, title, search field and status line.
    root.addView(
      list,
      LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        0,
        1f,
      ),
    )
    search.addTextChangedListener(
      object : android.text.TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int,
        ) = Unit

        // Each keystroke rebuilds the whole row list through filter, which trims the text, so an
        // emptied or all-space field returns to the sectioned view.
        override fun onTextChanged(
          s: CharSequence?,
          start: Int,
          before: Int,
          count: Int,
        ) = adapter.filter(s?.toString().orEmpty())

        override fun afterTextChanged(s: Editable?) = Unit
      },
    )

    // Caps the sheet at the smaller of 78% of the screen height and 700dp: a 2400px screen at
    // density 2.75 gives min(1872, 1925) = 1872px.
    val height = minOf(
      (context.resources.displayMetrics.heightPixels * 0.78f).toInt(),
      context.dp(700f),
    )
    dialog.setContentView(
      root,
      ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        height,
      ),
    )
    // With collapsing skipped and the state set to expanded after show, the sheet opens at full
    // height, and a drag down hides it instead of stopping at a collapsed height.
    dialog.behavior.skipCollapsed = true
    dialog.setOnDismissListener {
      // Every catalog collection and preview load was launched in this scope, so cancelling it
      // here stops any of them still in flight.
      scope.cancel()
      onDismiss()
    }
    dialog.show()
    dialog
      .findViewById<View>(com.synedor.documentreader.wordoffice.R.id.design_bottom_sheet)
      ?.setBackgroundColor(Color.TRANSPARENT)
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    // collectLatest drops work on an older snapshot when a newer one arrives; submit is not
    // suspending, so each snapshot is fully applied before the next.
    scope.launch {
      catalog.collectLatest { snapshot ->
        status.visibility = if (snapshot.scanningDeviceFonts) View.VISIBLE else View.GONE
        adapter.submit(snapshot)
      }
    }
    return dialog
  }

  /**
   * DEFAULT marks only the document-default row; the other values say which catalog list an entry
   * came from.
   */
  enum class Source { DEFAULT, OFFLINE, CLOUD, DEVICE }
  /**
   * NONE applies to every non-cloud row; fontItem picks the other states from the entry and the
   * pending, downloading and failed key sets.
   */
  enum class CloudState { NONE, DOWNLOAD, DOWNLOADING, FAILED, INSTALLED }

  /**
   * Pairs an entry with the list it was taken from, as chosen by resolve.
   */
  data class ResolvedFont(
    val entry: FontEntry,
    val source: Source,
  )

  /**
   * key must be unique within one row list because the differ matches rows by it; fontItem
   * prefixes it with the section, so one font can appear in several sections.
   */
  sealed interface Item {
    val key: String

    data class Header(
      val label: String,
      override val key: String,
    ) : Item

    data class Font(
      val entry: FontEntry?,
      val label: String,
      val source: Source,
      val cloudState: CloudState,
      override val key: String,
    ) : Item
  }

  /**
   * Holds the last normalised snapshot, the search query and the downloads requested from this
   * sheet. submit, filter and requestDownload change that state and then call rebuild, which
   * replaces the row list.
   */
  class Adapter(
    private val context: Context,
    private val options: FontPickerOptions,
    private val scope: CoroutineScope,
    private val onDownload: (FontEntry) -> Unit,
    private val onPick: (FontEntry?) -> Unit,
  ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows are the same item when their keys match and unchanged only when every field is equal,
     * so a changed cloudState rebinds a row in place instead of moving it.
     */
    private val differ =
      AsyncListDiffer(
        this,
        object : DiffUtil.ItemCallback<Item>() {
          override fun areItemsTheSame(
            oldItem: Item,
            newItem: Item,
          ): Boolean = oldItem.key == newItem.key

          override fun areContentsTheSame(
            oldItem: Item,
            newItem: Item,
          ): Boolean = oldItem == newItem
        },
      )
    private val typefaceCache = object : HashMap<String, Typeface>() {}
    /**
     * Keys of fonts whose download was requested here. They show as downloading until a snapshot
     * lists the cloud entry as an exact face or as failed. A key already present turns a repeat
     * request into a no-op.
     */
    private val pendingDownloads = linkedSetOf<String>()
    /**
     * Empty lists with scanning set until the first snapshot arrives, so a filter call before then
     * builds only the fixed rows and headers.
     */
    private var catalog = FontPickerCatalogSnapshot(emptyList(), emptyList(), emptyList(), true)
    private var query = ""

    /**
     * Normalises the snapshot before storing it. Duplicate names collapse to their first entry by
     * trimmed lower-case key. Offline fonts list exact faces before substitutes, then sort by key,
     * and cloud and device fonts sort by key. The downloading and failed names become key sets, so
     * lookups ignore case and surrounding spaces.
     */
    fun submit(value: FontPickerCatalogSnapshot) {
      catalog = value.copy(
        offlineFonts =
          value.offlineFonts
            .distinctBy { key(it.name) }
            .sortedWith(
              compareByDescending<FontEntry> { it.exactFace }
                .thenBy { key(it.name) },
            ),
        cloudFonts = distinctSorted(value.cloudFonts),
        deviceFonts = distinctSorted(value.deviceFonts),
        downloadingCloudFonts = value.downloadingCloudFonts.mapTo(linkedSetOf()) { key(it) },
        failedCloudFonts = value.failedCloudFonts.mapTo(linkedSetOf()) { key(it) },
      )
      // Clears pending keys the snapshot has settled: a cloud entry that is now an exact face, or
      // a failed name. For example, after a tap on "Lobster" the key "lobster" stays pending,
      // shown as downloading, until one of those appears.
      pendingDownloads.removeAll(
        catalog.cloudFonts
          .asSequence()
          .filter(FontEntry::exactFace)
          .mapTo(hashSetOf()) { key(it.name) } + catalog.failedCloudFonts,
      )
      rebuild()
    }

    /**
     * Surrounding spaces are dropped, so " ari " searches for "ari".
     */
    fun filter(value: String) {
      query = value.trim()
      rebuild()
    }

    override fun getItemViewType(position: Int): Int =
      if (differ.currentList[position] is Item.Header) TYPE_HEADER else TYPE_FONT

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
    ): RecyclerView.ViewHolder {
      // Headers and fonts get separate holders; onBindViewHolder casts by the item type at the
      // position, which matches what getItemViewType reported.
      if (viewType == TYPE_HEADER) {
        val label = TextView(context).apply {
          layoutParams =
            RecyclerView.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              context.dp(36f),
            )
          gravity = Gravity.CENTER_VERTICAL
          setPadding(context.dp(8f), 0, context.dp(8f), 0)
          setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
          typeface = Typeface.DEFAULT_BOLD
          setTextColor(ContextCompat.getColor(context, R.color.muted))
          setBackgroundColor(ContextCompat.getColor(context, R.color.smart_surface_soft))
          // Marked as an accessibility heading so screen-reader users can move from section to
          // section.
          importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
          ViewCompat.setAccessibilityHeading(this, true)
        }
        return HeaderHolder(label)
      }

      val row = LinearLayout(context).apply {
        layoutParams =
          RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
          )
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = context.dp(56f)
        setPadding(context.dp(8f), context.dp(4f), 0, context.dp(4f))
      }
      val text = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
      val label = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(ContextCompat.getColor(context, R.color.ink))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
      }
      val note = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(ContextCompat.getColor(context, R.color.muted))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
      }
      val check = ImageView(context).apply {
        setImageResource(R.drawable.ic_check)
        imageTintList = android.content.res.ColorStateList.valueOf(options.accentColor)
        contentDescription = context.getString(R.string.font_picker_selected)
      }
      val progress = ProgressBar(context).apply {
        isIndeterminate = true
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
      }
      // The borderless ripple is taken from the theme attribute; resolveAttribute fills value with
      // its resource id.
      val download = ImageButton(context).apply {
        setImageResource(R.drawable.ic_cloud_download)
        imageTintList = android.content.res.ColorStateList.valueOf(options.accentColor)
        scaleType = ImageView.ScaleType.CENTER
        setPadding(context.dp(12f), context.dp(12f), context.dp(12f), context.dp(12f))
        val value = TypedValue()
        context.theme.resolveAttribute(
          android.R.attr.selectableItemBackgroundBorderless,
          value,
          true,
        )
        setBackgroundResource(value.resourceId)
      }
      text.addView(label)
      text.addView(note)
      row.addView(
        text,
        LinearLayout.LayoutParams(
          0,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          1f,
        ),
      )
      // The check, progress and download views follow the text in that order; bindFont shows only
      // the ones that match the row's state.
      row.addView(
        check,
        LinearLayout.LayoutParams(
          context.dp(24f),
          context.dp(24f),
        ).apply {
          marginStart = context.dp(8f)
          marginEnd = context.dp(4f)
        },
      )
      row.addView(
        progress,
        LinearLayout.LayoutParams(
          context.dp(24f),
          context.dp(24f),
        ).apply {
          marginStart = context.dp(12f)
          marginEnd = context.dp(12f)
        },
      )
      row.addView(
        download,
        LinearLayout.LayoutParams(
          context.dp(48f),
          context.dp(48f),
        ),
      )
      return FontHolder(row, label, note, check, download, progress)
    }

    override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int,
    ) {
      when (val item = differ.currentList[position]) {
        is Item.Header -> (holder as HeaderHolder).label.text = item.label
        is Item.Font -> bindFont(holder as FontHolder, item)
      }
    }

    override fun getItemCount(): Int = differ.currentList.size

    /**
     * Cancelling the preview load here keeps a recycled row from receiving a typeface for a font
     * it no longer shows.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
      (holder as? FontHolder)?.previewJob?.cancel()
      super.onViewRecycled(holder)
    }

    private fun bindFont(
      holder: FontHolder,
      item: Item.Font,
    ) {
      // The previous load is cancelled and boundKey updated before anything else, so a load still
      // running for the old font cannot apply its result.
      holder.previewJob?.cancel()
      holder.boundKey = item.key
      val entry = item.entry
      holder.label.text = item.label
      // Starts with a system typeface looked up by family name, or the default for the default
      // row; loadExactPreview may later replace it with the font's own file.
      holder.label.typeface =
        entry?.let { Typeface.create(it.name, Typeface.NORMAL) } ?: Typeface.DEFAULT
      // The first matching case wins, so cloud states take precedence over source. An installed
      // cloud font reads as downloaded and an offline exact face as available offline. Any
      // remaining substitute gets options.equivalentNote, and the default row gets no note.
      val note =
        entry?.let {
          when {
            item.cloudState == CloudState.DOWNLOADING ->
              context.getString(R.string.font_picker_downloading)
            item.cloudState == CloudState.FAILED -> context.getString(R.string.font_picker_download_failed)
            item.cloudState == CloudState.DOWNLOAD ->
              context.getString(R.string.font_picker_cloud_available)
            item.cloudState == CloudState.INSTALLED -> context.getString(R.string.font_picker_downloaded)
            item.source == Source.DEVICE -> context.getString(R.string.font_picker_device)
            item.source == Source.OFFLINE && it.exactFace ->
              context.getString(R.string.font_picker_offline_available)
            !it.exactFace -> options.equivalentNote
            else -> null
          }
        }
      holder.note.text = note.orEmpty()
      holder.note.visibility = if (note == null) View.GONE else View.VISIBLE
      // The default row (no entry) counts as selected only when options.current is empty; a font
      // row matches options.current ignoring case.
      val selected =
        entry?.name?.equals(options.current, ignoreCase = true)
          ?: options.current.isEmpty()
      holder.check.visibility = if (selected) View.VISIBLE else View.GONE
      holder.progress.visibility =
        if (item.cloudState == CloudState.DOWNLOADING) View.VISIBLE else View.GONE
      // The button shows for fonts not yet fetched and for failed ones; for failed ones its
      // description switches to the retry text below.
      holder.download.visibility =
        if (
          item.cloudState == CloudState.DOWNLOAD ||
          item.cloudState == CloudState.FAILED
        ) {
          View.VISIBLE
        } else {
          View.GONE
        }
      holder.download.contentDescription =
        context.getString(
          if (item.cloudState == CloudState.FAILED) {
            R.string.font_picker_retry_download
          } else {
            R.string.font_picker_download_font
          },
          item.label,
        )
      // Masking with 0x18FFFFFF keeps the accent's red, green and blue and limits its alpha to the
      // bits of 0x18, so an opaque 0xFF3366CC becomes 0x183366CC, about 9% opacity.
      if (selected) {
        // Faint accent tint behind the selected row.
        holder.itemView.setBackgroundColor(
          options.accentColor and 0x18FFFFFF,
        )
      } else {
        // Unselected rows get the theme's ripple back, since a recycled holder may still carry the
        // tint.
        val value = TypedValue()
        context.theme.resolveAttribute(
          android.R.attr.selectableItemBackground,
          value,
          true,
        )
        holder.itemView.setBackgroundResource(value.resourceId)
      }
      // A downloading row is disabled and dimmed, so tapping it again does nothing until its state
      // changes.
      val downloading = item.cloudState == CloudState.DOWNLOADING
      holder.itemView.isEnabled = !downloading
      holder.itemView.alpha = if (downloading) 0.72f else 1f
      // A screen reader then announces the note and the selected state together with the font
      // name.
      holder.itemView.contentDescription = buildString {
        append(item.label)
        if (note != null) append(", ").append(note)
        if (selected) append(", ").append(context.getString(R.string.font_picker_selected))
      }
      // Tapping the default row picks null. A font still to download, or one that failed, starts a
      // download instead of being picked. Any other font is picked.
      holder.itemView.setOnClickListener {
        if (entry == null) {
          onPick(null)
          return@setOnClickListener
        }
        if (
          item.cloudState == CloudState.DOWNLOAD ||
          item.cloudState == CloudState.FAILED
        ) {
          requestDownload(entry)
        } else {
          onPick(entry)
        }
      }
      // Uses the same requestDownload path as the row, so repeated taps are ignored while the key
      // is pending.
      holder.download.setOnClickListener {
        entry?.let(::requestDownload)
      }
      // Runs last, so the typeface set above stays in place when there is no preview file or
      // loading fails.
      loadExactPreview(holder, item)
    }

    /**
     * Loads the file at previewPath on the IO dispatcher, with previewTtcIndex choosing a face
     * inside a collection, and applies it back on the main thread. Results are cached by index and
     * path: index 2 and path /fonts/a.ttc give the key "2/fonts/a.ttc#".
     */
    private fun loadExactPreview(
      holder: FontHolder,
      item: Item.Font,
    ) {
      // Rows without an entry or without a preview file keep the typeface set in bindFont.
      val entry = item.entry ?: return
      val path = entry.previewPath ?: return
      val cacheKey = "${entry.previewTtcIndex}$path#"
      // A cache hit is applied synchronously and leaves previewJob unset.
      typefaceCache.get(cacheKey)?.let {
        holder.label.typeface = it
        return
      }
      holder.previewJob =
        scope.launch {
          val typeface =
            withContext(Dispatchers.IO) {
              // An exception while reading or building yields null, which ends the job and keeps
              // the earlier typeface; nothing is cached for it, so a later bind tries again.
              runCatching {
                Typeface.Builder(File(path))
                  .setTtcIndex(entry.previewTtcIndex)
                  .build()
              }.getOrNull()
            } ?: return@launch
          // Cached even if the holder has moved on, so the next bind of this font hits the cache.
          typefaceCache.put(cacheKey, typeface)
          // The holder may have been rebound to another font while loading.
          if (holder.boundKey == item.key) holder.label.typeface = typeface
        }
    }

    /**
     * Builds the full row list from scratch on each call and hands it to the differ. A non-empty
     * query gives one results section. Otherwise the list runs from document defaults and recent
     * fonts to the offline, cloud and device sections. Those last three headers appear even when
     * empty; the recent header appears only when it has fonts.
     */
    private fun rebuild() {
      val items =
        buildList {
          if (query.isNotEmpty()) {
            add(Item.Header(context.getString(R.string.font_picker_results), "header:results"))
            // Matches from all three lists are resolved to their best entry, sorted by key and
            // kept once per key: an "Arial" in both the offline and device lists yields one row,
            // using whichever entry resolve prefers.
            val seen = linkedMapOf<String, ResolvedFont>()
            (
              catalog.offlineFonts +
                catalog.cloudFonts +
                catalog.deviceFonts
              ).asSequence()
              .filter { it.name.contains(query, ignoreCase = true) }
              .map { resolve(it.name) }
              .sortedBy { key(it.entry.name) }
              .forEach { seen.putIfAbsent(key(it.entry.name), it) }
            seen.values.forEach { add(fontItem(it, "result")) }
          } else {
            // Document and recent names drop blanks and case-insensitive duplicates, then resolve
            // against the catalog, so a name missing from every list still gets a row through
            // resolve's fallbacks.
            val documentFonts =
              options.documentFonts
                .filter(String::isNotBlank)
                .distinctBy(::key)
                .map(::resolve)
            val recentFonts =
              options.recentFonts
                .filter(String::isNotBlank)
                .distinctBy(::key)
                .map(::resolve)
            add(Item.Header(context.getString(R.string.font_picker_document_theme), "header:document"))
            add(
              Item.Font(
                entry = null,
                label = options.defaultLabel,
                source = Source.DEFAULT,
                cloudState = CloudState.NONE,
                key = "document:default",
              ),
            )
            documentFonts.forEach { add(fontItem(it, "document")) }
            if (recentFonts.isNotEmpty()) {
              add(Item.Header(context.getString(R.string.font_picker_recent), "header:recent"))
              recentFonts.forEach { add(fontItem(it, "recent")) }
            }
            add(Item.Header(context.getString(R.string.font_picker_offline), "header:offline"))
            // Every offline entry is listed, exact or substitute, including ones already shown
            // under document or recent; the distinct key prefixes keep those rows apart.
            catalog.offlineFonts
              .map { ResolvedFont(it, Source.OFFLINE) }
              .forEach { add(fontItem(it, "offline")) }
            add(Item.Header(context.getString(R.string.font_picker_cloud), "header:cloud"))
            val exactDeviceNames =
              catalog.deviceFonts
                .asSequence()
                .filter(FontEntry::exactFace)
                .mapTo(hashSetOf()) { key(it.name) }
            // Cloud substitutes are skipped when the device already has the exact face.
            val cloudFonts =
              catalog.cloudFonts
                .filterNot { !it.exactFace && exactDeviceNames.contains(key(it.name)) }
                .map { ResolvedFont(it, Source.CLOUD) }
            cloudFonts.forEach { add(fontItem(it, "cloud")) }
            add(Item.Header(context.getString(R.string.font_picker_device_section), "header:device"))
            // Device fonts are hidden when an exact offline face or a listed cloud entry has the
            // same key; a device font that matches only an offline substitute still appears.
            val activeNative =
              (
                catalog.offlineFonts.filter(FontEntry::exactFace) +
                  cloudFonts.map { it.entry }
                ).mapTo(hashSetOf()) { key(it.name) }
            catalog.deviceFonts
              .filter { key(it.name) !in activeNative }
              .map { ResolvedFont(it, Source.DEVICE) }
              .forEach { add(fontItem(it, "device")) }
          }
        }
      differ.submitList(items)
    }

    /**
     * Picks the best catalog entry for a name, compared ignoring case. Exact faces beat
     * substitutes, then offline beats cloud, which beats device; an offline substitute and a
     * device exact face resolve to the device entry. With no catalog match it asks
     * FontCatalog.byName and marks the result as cloud when the name is in
     * FontCatalog.CLOUD_FONTS. Failing that, it builds an offline FontEntry from the name and
     * FontCatalog.familyForName.
     */
    private fun resolve(name: String): ResolvedFont =
      buildList {
        catalog.offlineFonts
          .filter { it.name.equals(name, ignoreCase = true) }
          .forEach { add(ResolvedFont(it, Source.OFFLINE)) }
        catalog.cloudFonts
          .filter { it.name.equals(name, ignoreCase = true) }
          .forEach { add(ResolvedFont(it, Source.CLOUD)) }
        catalog.deviceFonts
          .filter { it.name.equals(name, ignoreCase = true) }
          .forEach { add(ResolvedFont(it, Source.DEVICE)) }
      }.maxWithOrNull(
        compareBy<ResolvedFont> { it.entry.exactFace }
          .thenBy { sourcePriority(it.source) },
      )
        ?: FontCatalog.byName(name)?.let {
          ResolvedFont(
            it,
            if (FontCatalog.CLOUD_FONTS.any { f -> f.name.equals(name, true) }) {
              Source.CLOUD
            } else {
              Source.OFFLINE
            },
          )
        }
        ?: ResolvedFont(
          FontEntry(name, FontCatalog.familyForName(name), false),
          Source.OFFLINE,
        )

    /**
     * The row key is the section prefix plus the font key, such as "recent:roboto". Cloud state is
     * worked out only for cloud rows, and an exact face counts as installed even while its key is
     * still pending.
     */
    private fun fontItem(
      font: ResolvedFont,
      prefix: String,
    ): Item.Font =
      key(font.entry.name).let { fontKey ->
        Item.Font(
          entry = font.entry,
          label = font.entry.name,
          source = font.source,
          cloudState =
            if (font.source != Source.CLOUD) CloudState.NONE
            else when {
              font.entry.exactFace -> CloudState.INSTALLED
              fontKey in pendingDownloads ||
                fontKey in catalog.downloadingCloudFonts -> CloudState.DOWNLOADING
              fontKey in catalog.failedCloudFonts -> CloudState.FAILED
              else -> CloudState.DOWNLOAD
            },
          key = "$prefix:$fontKey",
        )
      }

    /**
     * Marks the key pending and rebuilds before calling onDownload, so the row already shows its
     * spinner when the caller starts work; a key already pending returns at once.
     */
    private fun requestDownload(entry: FontEntry) {
      val fontKey = key(entry.name)
      if (!pendingDownloads.add(fontKey)) return
      rebuild()
      onDownload(entry)
    }

    /**
     * Keeps the first entry for each trimmed lower-case key, then orders by that key.
     */
    private fun distinctSorted(fonts: List<FontEntry>): List<FontEntry> =
      fonts.distinctBy { key(it.name) }.sortedBy { key(it.name) }

    /**
     * A higher value wins in resolve once exactFace ties; resolve never builds a DEFAULT entry.
     */
    private fun sourcePriority(source: Source): Int =
      when (source) {
        Source.OFFLINE -> 3
        Source.CLOUD -> 2
        Source.DEVICE -> 1
        Source.DEFAULT -> 0
      }

    /**
     * Identity used for deduplication, sorting and state lookups: " Open Sans " and "open sans"
     * both become "open sans", and Locale.ROOT keeps lower-casing the same in every device locale.
     */
    private fun key(name: String): String = name.trim().lowercase(Locale.ROOT)

    companion object {
      // onCreateViewHolder chooses the header or font layout by these values, which
      // getItemViewType returns.
      private const val TYPE_FONT = 1
      private const val TYPE_HEADER = 0

      /** A row's download button: starts the download of [entry]'s font; nothing for the default row. */
      @JvmStatic
      fun bind(entry: FontEntry?, adapter: Adapter, view: View) {
        // Goes through requestDownload, so the pending check and rebuild apply just as they do for
        // a tap.
        entry?.let(adapter::requestDownload)
      }

      /** [rebuild]'s search filter: [entry]'s name holds the typed query, ignoring case. */
      @JvmStatic
      fun matchesQuery(adapter: Adapter, entry: FontEntry): Boolean =
        entry.name.contains(adapter.query, ignoreCase = true)

      /** [rebuild]'s search step: the best entry under [entry]'s name (see [resolve]). */
      @JvmStatic
      fun resolveEntry(adapter: Adapter, entry: FontEntry): ResolvedFont = adapter.resolve(entry.name)
    }
  }

  /**
   * Keeps the row's child views so bindFont can set them without lookups; previewJob and boundKey
   * tie a running preview load to the font the row currently shows.
   */
  class FontHolder(
    root: LinearLayout,
    val label: TextView,
    val note: TextView,
    val check: ImageView,
    val download: ImageButton,
    val progress: ProgressBar,
  ) : RecyclerView.ViewHolder(root) {
    var previewJob: Job? = null
    /**
     * Set to the item key on each bind; a finished preview load compares it with the key it was
     * started for.
     */
    var boundKey: String = ""
  }

  class HeaderHolder(
    val label: TextView,
  ) : RecyclerView.ViewHolder(label)

  /**
   * Converts dp to pixels, rounding to the nearest whole pixel: 16dp at density 2.75 is 44.0 +
   * 0.5, truncated to 44px, and 36dp at 2.625 is 94.5 + 0.5 = 95px.
   */
  private fun Context.dp(value: Float): Int =
    (value * resources.displayMetrics.density + 0.5f).toInt()
}
