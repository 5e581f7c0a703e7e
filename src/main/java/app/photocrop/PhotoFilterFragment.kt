package app.photocrop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.launch
import r9.FragmentPhotoFilterBinding
import croppager.CropPagerAdapter
import nortezo.FilterAdapter
import editor.PhotoEditorViewModel

class PhotoFilterFragment : Fragment() {

    val viewModel: PhotoEditorViewModel by activityViewModels()
    var binding: FragmentPhotoFilterBinding? = null
    
    /**
     * Adapter for filters.
     */
    private lateinit var adapter: FilterAdapter
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPhotoFilterBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()

        // Release filtered bitmaps held by cache/preview
        adapter.previewCache.clear()
        adapter.preview = null

        binding = null
    }
    
    /**
     * Syncs the filter strip with the page at [page].
     */
    fun selectFilter(page: Int) {
        val pageState = viewModel.pages.value.getOrNull(page)
        
        if (pageState != null) {
            adapter.apply {
                // Load originating URI
                if (originalUri != pageState.uri) {
                    // A new source page makes cached thumbnails and the preview stale, so both are
                    // dropped and every filter row is rebound.
                    originalUri = pageState.uri
                    preview = null
                    previewCache.clear()
                    notifyItemRangeChanged(0, filters.size)
                }
                
                // Select existing filter
                val newIndex = filters.indexOf(pageState.filterType)
                // -1 means the page's filter is not in the strip; then the old selection is kept.
                // Both the old and new rows are redrawn so only one shows as selected.
                if (newIndex != -1 && newIndex != selectedIndex) {
                    val oldIndex = selectedIndex
                    selectedIndex = newIndex
                    notifyItemChanged(oldIndex)
                    notifyItemChanged(newIndex)
                }
            }
        }
    }

    /**
     * Shows the current page position and enables page navigation where possible.
     */
    fun updatePageIndicator() {
        val size = viewModel.pages.value.size
        val index = viewModel.currentIndex.value.toInt()
        // With one page or none, navigation is dimmed and disabled as a whole.
        val singlePage = size <= 1
        val binding = binding!!
        // The index is zero-based, so the label adds one, e.g. index 0 of 3 pages shows 1/3.
        binding.tvPageIndicator.text = "${index + 1}/$size"
        binding.bottomControls.alpha = if (singlePage) 0.38f else 1f
        binding.bottomControls.isEnabled = !singlePage
        binding.btnPrevPage.isEnabled = !singlePage && index > 0
        binding.btnPrevPage.alpha = if (binding.btnPrevPage.isEnabled) 1f else 0.3f
        binding.btnNextPage.isEnabled = !singlePage && index < size - 1
        binding.btnNextPage.alpha = if (binding.btnNextPage.isEnabled) 1f else 0.3f
    }
    
    /**
     * Currently selected adjustment mode.
     */
    var currentMode = AdjustType.BRIGHTNESS
    
    fun selectAdjustMode(mode: AdjustType) {
        currentMode = mode
        val binding = binding!!
        
        // Update button selection
        binding.btnContrast.isSelected = mode == AdjustType.CONTRAST
        binding.btnBrightness.isSelected = mode == AdjustType.BRIGHTNESS
        binding.btnSaturation.isSelected = mode == AdjustType.SATURATION
        binding.btnWarmth.isSelected = mode == AdjustType.WARMTH

        // Update slider to reflect stored value for the new mode
        val recycler = binding.viewPager.getChildAt(0) as? RecyclerView
        val pageView = recycler?.let {
            pagerAdapter.findPerspectiveView(it, viewModel.currentIndex.value.toInt())
        }
        if (pageView != null) {
            val sliderValue = when (mode) {
                // A stored factor of 1 is neutral and maps to slider 0, e.g. 1.25 gives 25 and 0.6
                // gives -40. Anything past ±100 is clamped, e.g. 2.5 gives 150, shown as 100.
                AdjustType.CONTRAST -> (pageView.contrast - 1f) * 100f
                AdjustType.BRIGHTNESS -> (pageView.brightness - 1f) * 100f
                AdjustType.SATURATION -> (pageView.saturation - 1f) * 100f
                AdjustType.WARMTH -> (pageView.warmth - 1f) * 100f
            }
            binding.sliderAdjust.value = sliderValue.coerceIn(-100f, 100f)
            // Reads the slider back so the label shows the clamped value.
            showAdjustValue(binding.sliderAdjust.value.toInt())
        }
    }

    fun showAdjustValue(value: Int) {
        // Only positive values get an explicit plus sign; zero shows as 0 and negatives keep their
        // own minus.
        binding!!.tvAdjustValue.text = if (value > 0) "+$value" else value.toString()
    }

    /**
     * Pager adapter for the page previews.
     */
    lateinit var pagerAdapter: CropPagerAdapter

    /**
     * Restores the default controls and hides the filter and adjust panels.
     */
    fun showContent() {
        val binding = binding!!
        binding.filterPanel.visibility = View.GONE
        binding.layoutAdjust.visibility = View.GONE
        // The adjust panel (PhotoEditorClickListener 10) hides these.
        for (v in listOf(binding.layoutMainActions, binding.layoutTopBar, binding.layoutTools, binding.layoutPageNav)) {
            v.visibility = View.VISIBLE
        }
        binding.bottomBar.visibility = View.VISIBLE
        binding.viewPager.isUserInputEnabled = true
        binding.bottomControls.visibility = View.VISIBLE
        binding.btnCropPage.visibility = View.VISIBLE
        binding.btnDeletePage.visibility =
            if (viewModel.pages.value.size > 1) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        
        // Top bar
        binding.toolbar.setNavigationOnClickListener(PhotoEditorClickListener(this, 13))
        binding.btnCancel.setOnClickListener {
            showContent()
        }
        
        // ViewPager2
        pagerAdapter = CropPagerAdapter()
        binding.viewPager.apply {
            adapter = pagerAdapter
            // One neighbour page on each side stays bound, so findPageView can reach pages next to
            // the current one.
            offscreenPageLimit = 1 // Keep at least 1 page on each side
            (getChildAt(0) as? RecyclerView)?.let { rv ->
                rv.itemAnimator = null // Disable item animations
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // currentIndex is written first because updatePageIndicator reads it rather
                    // than taking the position.
                    viewModel.currentIndexState.value = position
                    updatePageIndicator()
                    selectFilter(position)
                }
            })
        }

        binding.btnPrevPage.setOnClickListener {
            val i = viewModel.currentIndex.value.toInt()
            // Only the pager is moved here; onPageSelected then stores the new index.
            if (i > 0) binding.viewPager.setCurrentItem(i - 1, true)
        }
        binding.btnNextPage.setOnClickListener {
            val i = viewModel.currentIndex.value.toInt()
            if (i < viewModel.pages.value.size - 1) binding.viewPager.setCurrentItem(i + 1, true)
        }

        // Start with the bottom bar shown and the filter panel hidden
        binding.bottomBar.visibility = View.VISIBLE
        binding.filterPanel.visibility = View.GONE

        // Filter strip
        adapter = FilterAdapter { filterType ->
            viewModel.applyFilter(viewModel.currentIndex.value.toInt(), filterType)
        }
        binding.rvFilters.apply {
            adapter = this@PhotoFilterFragment.adapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = null
        }
        
        // Page actions
        binding.btnRotate.setOnClickListener { pagerAdapter.rotate(viewModel.currentIndex.value.toInt()) }
        binding.btnCropPage.setOnClickListener(PhotoEditorClickListener(this, 14))
        binding.btnDeletePage.setOnClickListener { viewModel.deleteCurrentPage() }
        binding.btnNext.setOnClickListener {
            // The filter panel replaces the default controls; btnCancel (showContent) brings
            // them back.
            selectFilter(viewModel.currentIndex.value)
            binding.filterPanel.visibility = View.VISIBLE
            binding.bottomBar.visibility = View.GONE
        }
        
        // Apply the selected filter to every page
        binding.btnFilterApplyToAll.setOnClickListener {
            val selectedIndex = adapter.selectedIndex
            // -1 means no filter is selected, and nothing is applied.
            if (selectedIndex != -1) {
                val type = adapter.filters[selectedIndex]
                viewModel.applyFilterToAll(type)
            }
        }

        // Adjustment modes
        binding.btnContrast.setOnClickListener { selectAdjustMode(AdjustType.CONTRAST) }
        binding.btnBrightness.setOnClickListener { selectAdjustMode(AdjustType.BRIGHTNESS) }
        binding.btnSaturation.setOnClickListener { selectAdjustMode(AdjustType.SATURATION) }
        binding.btnWarmth.setOnClickListener { selectAdjustMode(AdjustType.WARMTH) }

        // Adjust slider — applies value to the current page
        binding.sliderAdjust.addOnChangeListener { _, value, fromUser ->
            if (!fromUser) return@addOnChangeListener
            binding.tvAdjustValue.text =
                if (value > 0) "+${value.toInt()}" else "${value.toInt()}"
            
            var pageCnt = viewModel.pages.value.size
            // All four factors get the same 1 + value / 100, e.g. -30 gives 0.7; currentMode is
            // passed as the type alongside them.
            viewModel.updatePageAdjust(
                pageIndex = viewModel.currentIndex.value.toInt(),
                pageCnt = pageCnt,
                contrast = 1f + value / 100f,
                brightness = 1f + value / 100f,
                saturation = 1f + value / 100f,
                warmth = 1f + value / 100f,
                type = currentMode
            )
        }

        binding.btnFlip.setOnClickListener { pagerAdapter.flipH(viewModel.currentIndex.value.toInt()) }
        binding.btnAdjust.setOnClickListener(PhotoEditorClickListener(this, 10))
        // The adjust panel's cancel restores the page's stored values, its done keeps the shown ones.
        binding.btnAdjustCancel.setOnClickListener(PhotoEditorClickListener(this, 6))
        binding.btnAdjustApply.setOnClickListener(PhotoEditorClickListener(this, 7))
        binding.btnSubmit.setOnClickListener(PhotoEditorClickListener(this, 12))
        
        // Observe page list changes
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so collection stops when the view is
            // destroyed and the binding!! inside updatePageIndicator is not reached after binding
            // is nulled. Pages, index, loading flag and events (the delete confirmation) are
            // observed while the view is started (PagerStateAction kind 1).
            PagerStateCoroutine(this@PhotoFilterFragment, 4)
        }
    }
}
