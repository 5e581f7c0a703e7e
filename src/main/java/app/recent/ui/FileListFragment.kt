package app.recent.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.browse.MainMenuClickListener
import app.files.RowIconClickListener
import app.files.PdfListAdapter
import app.files2.AppUtils
import app.model.PdfList
import app.pages.PagerTabFragment
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.adapters.WrapContentLinearLayoutManager
import com.synedor.documentreader.wordoffice.databinding.DialogMenuBinding
import com.synedor.documentreader.wordoffice.databinding.DialogSortBinding
import com.synedor.documentreader.wordoffice.databinding.FragmentHomeBinding
import com.sysafen.ezteditor.feature.editor.EditorActionClickListener
import com.sysafen.ezteditor.feature.smartactions.SortOptionClickListener
import databinding.PdfItemBinding
import docs.scan.DocumentIndex
import docs.scan.DocumentFileTypes
import favorites.FavoriteViewModel
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat

/** The same tab under the name some of its helpers use for it. */
typealias SortContext = FileListFragment

/**
 * One tab of the home screen: the documents of one kind, named by the "TYPE" argument ("ALL",
 * "PDF", "WORD", "EBOOK", "EXCEL", "PPT" or "TXT"), taken from MainActivity.documents, the list the
 * file scan fills. The tab reloads when the scan posts FILES_REFRESHED (and on SORTED_TYPE and
 * PERMISSION_RESULT), filters by the home search query and keeps favourite stars in step.
 *
 * Registered on EventBus from onCreate to onDestroy, like the other file tabs.
 */
@SuppressLint("SimpleDateFormat")
class FileListFragment : PagerTabFragment(), RowIconClickListener {

    lateinit var binding: FragmentHomeBinding
    lateinit var showPdfAdapter: PdfListAdapter
    lateinit var viewModel: FavoriteViewModel

    /** The tab's kind, from the "TYPE" argument. */
    var filterType: String? = null

    /** The files this tab shows, in list order; rows index into it. */
    var items: ArrayList<PdfList>? = null

    var emptyView: View? = null
    var placeholderView: View? = null
    var recyclerView: RecyclerView? = null

    /** The row callbacks of the adapter: this tab itself. */
    val itemClickListener: RowIconClickListener get() = this

    /** dd MMM yyyy, in the device language: the date of the details dialog. */
    val displayDateFormat = SimpleDateFormat("dd MMM yyyy")

    /** Time of the last options sheet shown, so a double tap opens one sheet. */
    var updatedAt: Long = 0L

    /** The tab's kind, under the name the delete action reads it by. */
    val sortKey: String? get() = filterType

    /** The shown files, under the name the sort dialog sorts them by. */
    val itemList: ArrayList<PdfList>? get() = items

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filterType = arguments?.getString("TYPE")
        val activity = requireActivity()
        viewModel = ViewModelProvider(
            activity.viewModelStore,
            activity.defaultViewModelProviderFactory,
            activity.defaultViewModelCreationExtras
        )[FavoriteViewModel::class.java]
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = binding.llEmptyView
        placeholderView = binding.tvGivePermission
        recyclerView = binding.rvHome
        binding.rvHome.layoutManager = WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        binding.ivSort.setOnClickListener { openSortDialog() }
        binding.tvGivePermission.setOnClickListener {
            // From Android 11 access is given on the all-files access settings screen, which the
            // welcome header's Allow button opens; earlier versions ask for the runtime permission.
            val home = activity as? MainActivity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && home != null) {
                MainMenuClickListener(home, 1).onClick(it)
            } else {
                AppUtils.checkStoragePermission(requireActivity())
            }
        }
        loadItems()
        // Search text typed on the home screen, and favourite changes made on other tabs
        // ("true + /path/a.pdf").
        viewModel.homeQuery.observe(viewLifecycleOwner, Observer<String> { SearchCallback(this, 0)(it) })
        viewModel.checkedLiveData.observe(viewLifecycleOwner, Observer<String> { SearchCallback(this, 1)(it) })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemCountEvent(event: Intent) {
        when (event.action) {
            "FILES_REFRESHED", "SORTED_TYPE", "PERMISSION_RESULT" -> if (view != null) loadItems()
            // A file deleted from a row's sheet leaves the lists every tab loads from.
            "DELETE", "DELETE_DOC" -> (activity as? MainActivity)?.let { home ->
                val path = event.getStringExtra("path") ?: event.getStringExtra("path_doc")
                AppUtils.removeByPath(path, DocumentIndex.allDocuments)
                AppUtils.removeByPath(path, home.documents)
                if (view != null) loadItems()
            }
            // A star toggled on a row's sheet: this tab's row follows it.
            "FAVORITE" -> if (view != null) {
                addResult(event.getBooleanExtra("checkFav", false).toString(), event.getStringExtra("checkFavPath").orEmpty())
            }
        }
    }

    /** True when [path] belongs in this tab: every file for "ALL", else files of its category. */
    private fun accepts(path: String?): Boolean =
        filterType == null || filterType == "ALL" || DocumentFileTypes.getCategory(path) == filterType

    /**
     * Takes this tab's files from the activity's scanned list. An empty tab shows the bundled
     * sample documents of its kind, as the first start does before any scan.
     */
    fun loadItems() {
        val home = activity as? MainActivity ?: return
        val list = ArrayList(home.documents.filter { accepts(it.absPath) })
        if (list.isEmpty()) {
            DocumentIndex.appUtils.futureCallback(filterType).mapTo(list) { AppUtils.createFileItem(it) }
        }
        items = list
        showPdfAdapter = PdfListAdapter(ArrayList<Any?>(), list, requireContext(), "home:${filterType ?: ""}")
        showPdfAdapter.setItemClickListener(itemClickListener)
        binding.rvHome.adapter = showPdfAdapter
        placeholderView?.visibility = if (AppUtils.hasStoragePermission(requireContext())) View.GONE else View.VISIBLE
        refreshEmptyState()
    }

    /** Shows the rows of [items] whose name contains [query], ignoring case. */
    fun applyQuery(query: String) {
        val all = items ?: return
        val found = ArrayList(all.filter { it.pdfName?.contains(query, ignoreCase = true) == true })
        showPdfAdapter = PdfListAdapter(ArrayList<Any?>(), found, requireContext(), "home:${filterType ?: ""}")
        showPdfAdapter.setItemClickListener(itemClickListener)
        binding.rvHome.adapter = showPdfAdapter
        emptyView?.visibility = if (found.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * A favourite change made elsewhere: [state] is "true" or "false" (spaces allowed), [path] the
     * file. The matching row's star follows it.
     */
    fun addResult(state: String, path: String) {
        val list = items ?: return
        val index = list.indexOfFirst { it.absPath == path.trim() }
        if (index < 0) return
        list[index].isFav = state.trim() == "true"
        showPdfAdapter.notifyItemChanged(index)
    }

    /** Drops row [position] after its file was deleted, and tells the other tabs. */
    fun removeItem(position: Int) {
        val list = items ?: return
        if (position !in list.indices) return
        val removed = list.removeAt(position)
        showPdfAdapter.notifyDataSetChanged()
        refreshEmptyState()
        EventBus.getDefault().post(Intent("DELETE_DOC").putExtra("path_doc", removed.absPath))
    }

    /** The count label, the sort icon and the empty view follow the number of files. */
    fun refreshEmptyState() {
        val count = items?.size ?: 0
        emptyView?.visibility = if (count == 0) View.VISIBLE else View.GONE
        binding.ivSort.visibility = if (count == 0) View.INVISIBLE else View.VISIBLE
        binding.tvDocument.text = "$count ${getString(R.string.documents)}"
    }

    override fun onFavoriteClick(view: View?, list: ArrayList<*>, position: Int) {
        if (view == null) return
        val item = list[position] as PdfList
        item.isFav = !item.isFav
        viewModel.checkFavoritePosition("${item.isFav} + ${item.absPath}")
        showPdfAdapter.setFavorite(item.absPath.toString(), item.isFav)
    }

    /** The options sheet of a row: rename, share, remove, details. */
    override fun onItemMenuClick(item: Int, result: ArrayList<*>) {
        @Suppress("UNCHECKED_CAST")
        val list = result as ArrayList<PdfList>
        if (SystemClock.elapsedRealtime() - updatedAt < 1000L) return
        updatedAt = SystemClock.elapsedRealtime()
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val sheet = DialogMenuBinding.inflate(layoutInflater)
        dialog.setContentView(sheet.root)
        val pdf = list[item]
        sheet.tvPdfName.text = pdf.pdfName
        sheet.tvPdfDate.text = pdf.pdfDate?.let { displayDateFormat.format(it) }
        sheet.tvPdfSize.text = pdf.pdfSize
        sheet.ivPdfIcon.setImageResource(DocumentFileTypes.getIconResId(pdf.pdfExt))
        sheet.ivPdfFav.setImageResource(if (pdf.isFav) R.drawable.ic_fill_star else R.drawable.ic_unfill_star)
        sheet.ivPdfFav.setOnClickListener(EditorActionClickListener(this, list, item, PdfItemBinding(sheet.root, sheet.ivPdfFav), 3))
        sheet.llRename.setOnClickListener(FileOptionsClickListener(this, list, item, dialog, 0))
        sheet.llShare.setOnClickListener(FileOptionsClickListener(list, item, this, dialog))
        sheet.llDelete.setOnClickListener(FileOptionsClickListener(this, list, item, dialog, 2))
        sheet.llDetails.setOnClickListener(FileOptionsClickListener(this, list, item, dialog, 3))
        dialog.setOnShowListener(OptionsSheetShowListener(dialog, this, 1))
        dialog.show()
    }

    /** The sort dialog: by title, date, type or size, ascending or descending, saved for next time. */
    private fun openSortDialog() {
        val sortDialog = com.google.android.material.bottomsheet.BottomSheetDialog(requireContext())
        val sortBinding = DialogSortBinding.inflate(layoutInflater)
        sortDialog.setContentView(sortBinding.root)
        val sortBy = Ref.ObjectRef<String>().apply { element = "" }
        val order = Ref.ObjectRef<String>().apply { element = "" }
        sortBinding.radioGroup1.setOnCheckedChangeListener(RadioCheckListener(sortBy, sortDialog, 0))
        sortBinding.radioGroup2.setOnCheckedChangeListener(RadioCheckListener(order, sortDialog, 1))
        sortBinding.btnDone.setOnClickListener(SortOptionClickListener(sortBy, order, sortDialog, this, sortDialog, 1))
        sortBinding.btnSortCancel.setOnClickListener { sortDialog.dismiss() }
        sortDialog.show()
    }
}
