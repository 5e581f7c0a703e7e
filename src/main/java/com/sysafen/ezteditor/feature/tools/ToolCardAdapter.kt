/*
 * Drives the tools screen list, whose rows are a quick-actions bar, a featured card, a search and
 * category filter row, a section header with a count, one compact card per conversion tool, and an
 * empty placeholder. ToolListItem values come in through ListAdapter submission. getItemViewType
 * picks a layout for each, onCreateViewHolder inflates it, and onBindViewHolder casts the holder
 * back to the matching class, so those three mappings must stay in step. Holders never change the
 * list; they only report clicks and typed queries through the constructor callbacks. The shown
 * query and selected category therefore come back in as a new SearchFilters item.
 */
package com.sysafen.ezteditor.feature.tools

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

internal class ToolCardAdapter(
    private val onToolClick: (ConversionTool) -> Unit,
    private val onScanClick: () -> Unit,
    private val onImagesClick: () -> Unit,
    private val onFeaturedClick: () -> Unit,
    private val onQueryChanged: (String) -> Unit,
    private val onCategoryChanged: (ToolCategory) -> Unit,
) : ListAdapter<ToolListItem, RecyclerView.ViewHolder>(Diff) {

    /**
     * View types 1 to 6 are what getItemViewType returns. The ID_ constants form a separate
     * namespace used only for stable item ids.
     */
    companion object {
        const val QUICK_ACTIONS = 1
        const val FEATURED = 2
        const val SEARCH_FILTERS = 3
        const val SECTION = 4
        const val COMPACT = 5
        const val EMPTY = 6

        private const val ID_QUICK_ACTIONS = 1L
        private const val ID_FEATURED = 2L
        private const val ID_SEARCH_FILTERS = 3L
        private const val ID_SECTION = 4L
        private const val ID_EMPTY = 5L
        /**
         * Tool ids are this base plus the enum ordinal, for example ordinal 3 gives 103. Since
         * ordinals are never negative, tool ids never collide with the fixed ids 1 to 5.
         */
        private const val ID_TOOL_START = 100L
    }

    init {
        // RecyclerView rejects changing this once observers are registered. Setting it in init
        // guarantees it happens before the adapter is attached.
        setHasStableIds(true)
    }

    /**
     * Every Section shares ID_SECTION whatever its count, so a changed count keeps the same id and
     * the row rebinds in place.
     */
    override fun getItemId(position: Int): Long {
        return when (val item = getItem(position)) {
            ToolListItem.QuickActions -> ID_QUICK_ACTIONS
            ToolListItem.Featured -> ID_FEATURED
            is ToolListItem.SearchFilters -> ID_SEARCH_FILTERS
            is ToolListItem.Section -> ID_SECTION
            is ToolListItem.Tool -> ID_TOOL_START + item.value.id.ordinal
            ToolListItem.Empty -> ID_EMPTY
        }
    }

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        ToolListItem.QuickActions -> QUICK_ACTIONS
        ToolListItem.Featured -> FEATURED
        is ToolListItem.SearchFilters -> SEARCH_FILTERS
        is ToolListItem.Section -> SECTION
        is ToolListItem.Tool -> COMPACT
        ToolListItem.Empty -> EMPTY
    }

    /**
     * The else branch inflates the compact tool card for COMPACT and for any unlisted view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            QUICK_ACTIONS -> QuickActionsHolder(
                inflater.inflate(R.layout.tools_item_quick_actions, parent, false)
            )
            FEATURED -> FeaturedHolder(
                inflater.inflate(R.layout.tools_item_featured, parent, false)
            )
            SEARCH_FILTERS -> SearchFiltersHolder(
                inflater.inflate(R.layout.tools_item_search_filters, parent, false)
            )
            SECTION -> SectionHolder(
                inflater.inflate(R.layout.tools_item_section, parent, false)
            )
            EMPTY -> EmptyHolder(
                inflater.inflate(R.layout.tools_item_empty, parent, false)
            )
            else -> ToolHolder(
                inflater.inflate(R.layout.tools_item_card_compact, parent, false)
            )
        }
    }

    /**
     * The casts hold only because getItemViewType and onCreateViewHolder pair each item kind with
     * this holder class. QuickActions and Empty need no per-item data, since their listeners or
     * content are fixed at creation.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            ToolListItem.QuickActions -> Unit
            ToolListItem.Featured -> (holder as FeaturedHolder).bind()
            is ToolListItem.SearchFilters -> (holder as SearchFiltersHolder).bind(item)
            is ToolListItem.Section -> (holder as SectionHolder).bind(item)
            is ToolListItem.Tool -> (holder as ToolHolder).bind(item.value)
            ToolListItem.Empty -> Unit
        }
    }

    /**
     * Its listeners do not depend on any item, so they are attached once when the holder is
     * created rather than on every bind.
     */
    inner class QuickActionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.tools_quick_scan).setOnClickListener { onScanClick() }
            itemView.findViewById<View>(R.id.tools_quick_images).setOnClickListener { onImagesClick() }
        }
    }

    inner class FeaturedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val route: LinearLayout = itemView.findViewById(R.id.tools_featured_route)

        init {
            itemView.findViewById<View>(R.id.tools_featured).setOnClickListener { onFeaturedClick() }
        }

        /**
         * The route is drawn with the same fixed arguments on every bind, so the featured card
         * never varies with list content.
         */
        fun bind() {
            FormatRouteBinder.bind(route, ConversionToolId.PDF_DOCUMENT, false)
        }
    }

    inner class SearchFiltersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val search: AppCompatEditText = itemView.findViewById(R.id.tools_search)
        private val searchContainer: View = itemView.findViewById(R.id.tools_search_container)
        private val clearSearch: ImageView = itemView.findViewById(R.id.tools_search_clear)
        /**
         * Maps each chip view id to the category it selects. Both init and bind iterate this map,
         * so a new chip needs only an entry here plus a matching view in the layout.
         */
        private val categoryViews = mapOf(
            R.id.tools_category_all to ToolCategory.ALL,
            R.id.tools_category_pdf to ToolCategory.PDF,
            R.id.tools_category_office to ToolCategory.OFFICE,
            R.id.tools_category_hancom to ToolCategory.HANCOM,
            R.id.tools_category_odf to ToolCategory.ODF,
        )

        // Suppresses query callbacks while the text is set from bind().
        private var binding = false

        init {
            // Only afterTextChanged is used. It reports the whole current text, with a null
            // Editable reported as an empty string.
            search.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    if (!binding) onQueryChanged(s?.toString().orEmpty())
                }
            })
            search.setOnFocusChangeListener { _, hasFocus -> onSearchFocusChanged(hasFocus) }
            // Clearing fires afterTextChanged while binding is false, so onQueryChanged("") is
            // reported. The clear button itself hides only once a SearchFilters item with an empty
            // query is bound.
            clearSearch.setOnClickListener { search.text?.clear() }
            // A tap only reports the category. The selected look changes when the next
            // SearchFilters item is bound.
            categoryViews.forEach { (id, category) ->
                itemView.findViewById<TextView>(id).setOnClickListener { onCategoryChanged(category) }
            }
        }

        /** The search box gained or lost focus: its container shows the focused outline while it has it. */
        fun onSearchFocusChanged(hasFocus: Boolean) {
            searchContainer.setBackgroundResource(
                if (hasFocus) R.drawable.tools_bg_search_focused else R.drawable.tools_bg_search,
            )
        }

        fun bind(item: ToolListItem.SearchFilters) {
            // Skipping setText when the text already matches stops a typing loop. A keystroke
            // reports the query, the new item carries the same text, and bind leaves the field and
            // cursor untouched.
            if (search.text?.toString() != item.query) {
                // The flag makes afterTextChanged ignore the change caused by setText, so a
                // programmatic update is not echoed back as a user query.
                binding = true
                search.setText(item.query)
                // This puts the cursor after the last character, for example at position 3 for the
                // query "pdf".
                search.setSelection(item.query.length)
                binding = false
            }
            clearSearch.visibility = if (item.query.isEmpty()) View.GONE else View.VISIBLE
            categoryViews.forEach { (id, category) ->
                val view = itemView.findViewById<TextView>(id)
                val selected = category == item.category
                view.isSelected = selected
                view.typeface = Typeface.create("sans-serif-medium", if (selected) Typeface.BOLD else Typeface.NORMAL)
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (selected) R.drawable.tools_ic_check_chip else 0,
                    0,
                    0,
                    0,
                )
                // Sizes are in dp converted to pixels. At density 2.0 a selected chip gets 10 px
                // drawable padding and 6f elevation, while an unselected one gets 0 padding and 2f
                // elevation.
                view.compoundDrawablePadding = if (selected) (5 * view.resources.displayMetrics.density).toInt() else 0
                view.elevation = if (selected) 3f * view.resources.displayMetrics.density else 1f * view.resources.displayMetrics.density
            }
        }
    }

    /**
     * This holder is not inner because it needs no adapter callbacks.
     */
    class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val count: TextView = itemView.findViewById(R.id.tools_section_count)

        fun bind(item: ToolListItem.Section) {
            count.text = item.count.toString()
        }
    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ToolHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconSurface: FrameLayout = itemView.findViewById(R.id.tools_card_icon_surface)
        private val icon: ImageView = itemView.findViewById(R.id.tools_card_icon)
        private val title: TextView = itemView.findViewById(R.id.tools_card_title)
        private val footer: TextView = itemView.findViewById(R.id.tools_card_footer)
        private val badge: TextView = itemView.findViewById(R.id.tools_card_badge)

        /**
         * Each bind fills every view from the tool, so a recycled card keeps nothing from the tool
         * it showed before.
         */
        fun bind(tool: ConversionTool) {
            val context = itemView.context
            val titleText = context.getString(tool.titleRes)
            val footerText = context.getString(tool.footerRes)
            title.text = titleText
            footer.text = footerText
            // Only PDF_DOCUMENT and PDF_SHEET carry a badge. Every other id hides the badge view
            // and sets its text to null.
            val badgeText = when (tool.id) {
                ConversionToolId.PDF_DOCUMENT -> context.getString(R.string.tools_badge_pro)
                ConversionToolId.PDF_SHEET -> context.getString(R.string.tools_badge_new)
                else -> null
            }
            badge.visibility = if (badgeText == null) View.GONE else View.VISIBLE
            badge.text = badgeText
            iconSurface.setBackgroundResource(backgroundFor(tool.id))
            icon.setImageResource(iconFor(tool.id))
            icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, toneFor(tool.id)))
            // Screen readers get the title, description and footer joined with ". ", for example
            // "Title. Description. Footer".
            itemView.contentDescription = "$titleText. ${context.getString(tool.descriptionRes)}. $footerText"
            // The listener is replaced on each bind so that it captures the tool currently shown,
            // not one from an earlier use of this holder.
            itemView.setOnClickListener { onToolClick(tool) }
        }

        /**
         * This and the next two mappings list every ConversionToolId with no else branch, so
         * adding an enum constant breaks compilation until all three are updated. SEARCHABLE and
         * BATCH share a background here.
         */
        private fun backgroundFor(id: ConversionToolId): Int = when (id) {
            ConversionToolId.PDF_DOCUMENT -> R.drawable.tools_bg_node_word
            ConversionToolId.PDF_SHEET -> R.drawable.tools_bg_node_sheet
            ConversionToolId.PDF_SLIDES -> R.drawable.tools_bg_node_slide
            ConversionToolId.OFFICE_PDF -> R.drawable.tools_bg_node_pdf
            ConversionToolId.HANCOM -> R.drawable.tools_bg_node_hancom
            ConversionToolId.ODF -> R.drawable.tools_bg_node_odf
            ConversionToolId.LEGACY -> R.drawable.tools_bg_node_slate
            ConversionToolId.SEARCHABLE, ConversionToolId.BATCH -> R.drawable.tools_bg_node_primary
        }

        private fun iconFor(id: ConversionToolId): Int = when (id) {
            ConversionToolId.PDF_DOCUMENT -> R.drawable.tools_ic_document
            ConversionToolId.PDF_SHEET -> R.drawable.tools_ic_sheet
            ConversionToolId.PDF_SLIDES -> R.drawable.tools_ic_slides
            ConversionToolId.OFFICE_PDF -> R.drawable.tools_ic_swap
            ConversionToolId.HANCOM -> R.drawable.tools_ic_hancom
            ConversionToolId.ODF -> R.drawable.tools_ic_odf
            ConversionToolId.LEGACY -> R.drawable.tools_ic_archive
            ConversionToolId.SEARCHABLE -> R.drawable.tools_ic_search
            ConversionToolId.BATCH -> R.drawable.tools_ic_batch
        }

        /**
         * BATCH reuses the primary tone that PDF_DOCUMENT uses.
         */
        private fun toneFor(id: ConversionToolId): Int = when (id) {
            ConversionToolId.PDF_DOCUMENT -> R.color.tools_primary
            ConversionToolId.PDF_SHEET -> R.color.tools_sheet
            ConversionToolId.PDF_SLIDES -> R.color.tools_slide
            ConversionToolId.OFFICE_PDF -> R.color.tools_pdf
            ConversionToolId.HANCOM -> R.color.tools_hancom
            ConversionToolId.ODF -> R.color.tools_odf
            ConversionToolId.LEGACY -> R.color.tools_slate
            ConversionToolId.SEARCHABLE -> R.color.tools_amber
            ConversionToolId.BATCH -> R.color.tools_primary
        }
    }

    /**
     * Tool rows match by ConversionToolId and every other row matches by class alone. A
     * SearchFilters item with a new query therefore counts as the same row with changed content,
     * so its existing EditText is rebound in place. Content changes are detected by ToolListItem
     * equality.
     */
    object Diff : DiffUtil.ItemCallback<ToolListItem>() {
        override fun areItemsTheSame(oldItem: ToolListItem, newItem: ToolListItem): Boolean = when {
            oldItem is ToolListItem.Tool && newItem is ToolListItem.Tool -> oldItem.value.id == newItem.value.id
            else -> oldItem.javaClass == newItem.javaClass
        }

        override fun areContentsTheSame(oldItem: ToolListItem, newItem: ToolListItem): Boolean =
            oldItem == newItem
    }
}
