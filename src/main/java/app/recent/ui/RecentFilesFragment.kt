/*
 * Shows recently opened documents in a RecyclerView, with an empty-state layout when none qualify.
 * loadRecentFiles reads the shared document index under a lock on AppUtils, refreshes file states,
 * keeps entries past a fixed time cutoff whose names match the search held in the activity-scoped
 * FavoriteViewModel, sorts newest first and rebuilds the adapter. That load runs on view creation,
 * on search or status LiveData changes, on later resumes and on FILES_REFRESHED or FAVORITE
 * events, while DELETE_DOC and RENAME events patch recentFiles in place. The fragment listens on
 * EventBus from onCreate to onDestroy.
 */
package app.recent.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.files.RowIconClickListener
import app.files.PdfListAdapter
import app.files2.AppUtils
import app.model.PdfList
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synedor.documentreader.wordoffice.databinding.DialogMenuBinding
import com.sysafen.ezteditor.feature.editor.EditorActionClickListener
import databinding.PdfItemBinding
import docs.scan.DocumentFileTypes
import favorites.FavoriteViewModel

import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.adapters.WrapContentLinearLayoutManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode


@SuppressLint("SimpleDateFormat")
class RecentFilesFragment : Fragment(), RowIconClickListener {
    /**
     * Replaced by a new adapter on every load; the isInitialized checks skip refreshes that come
     * before the first load.
     */
    lateinit var showPdfAdapter: PdfListAdapter
    private lateinit var viewModel: FavoriteViewModel
    /**
     * Elapsed-realtime stamp of the last options sheet opened, used to ignore repeat taps.
     */
    var updatedAt: Long = 0L
    var recentFiles: ArrayList<PdfList>? = null

    private var lastUpdated = 0L
    val dashedDateFormat = SimpleDateFormat("dd-MM-yyyy")
    val displayDateFormat = SimpleDateFormat("dd MMM yyyy")

    // Views
    private var emptyView: LinearLayout? = null
    private var recyclerView: RecyclerView? = null

    private fun loadRecentFiles() {
        // requireContext below throws when the fragment is not attached, so the load is skipped
        // then.
        if (!isAdded) return

        val context = requireContext()
        // Reading the index, refreshing states and filtering happen as one block against any other
        // code that locks on AppUtils.
        synchronized(AppUtils) {
            val snapshot = docs.scan.DocumentIndex.allFiles
            AppUtils.refreshFileStates(context, snapshot)
            // A fixed constant, not computed from the clock: a file stays listed as long as its
            // pdfTime is at or above this value, whatever the current time.
            val twoDaysAgo = 946684800000L // 2000-01-01T00:00:00Z

            // A null lastOpened counts as 0, so such files never pass the cutoff. A search typed
            // on this tab keeps the files whose name holds it, ignoring case.
            val query = viewModel.recentQuery.value.orEmpty().trim()
            // Example: with query "rep", "Report.pdf" and "prep.docx" both match and the one with
            // the larger pdfTime comes first, while "notes.txt" is dropped.
            val filteredAndSorted = snapshot
                .filter { (it.pdfTime ?: 0L) >= twoDaysAgo && (it.pdfName ?: "").contains(query, ignoreCase = true) }
                .sortedByDescending { it.pdfTime ?: 0L }

            // A new ArrayList copy, so removing rows from recentFiles does not change the snapshot
            // list.
            recentFiles = ArrayList(filteredAndSorted)
        }

        updateAdapter()
    }

    private fun updateAdapter() {
        if (!recentFiles.isNullOrEmpty()) {
            showPdfAdapter = PdfListAdapter(ArrayList(), recentFiles!!, requireContext(), "recent-files")

            recyclerView?.adapter = showPdfAdapter
            emptyView?.visibility = View.GONE
        } else {
            // With nothing to show, the adapter gets a fresh empty list and the empty-state layout
            // appears.
            showPdfAdapter = PdfListAdapter(ArrayList(), ArrayList(), requireContext(), "recent-files")

            recyclerView?.adapter = showPdfAdapter
            emptyView?.visibility = View.VISIBLE
        }
        showPdfAdapter.setItemClickListener(this)
    }

    /**
     * Must run only after onViewCreated has found emptyView, or the !! throws.
     */
    fun updateEmptyView() {
        if (!recentFiles.isNullOrEmpty()) {
            emptyView!!.visibility = View.GONE
        } else {
            emptyView!!.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // Scoped to the activity, so recentQuery and statusLiveData are shared with other
        // fragments of the same activity.
        viewModel = ViewModelProvider(
            activity.viewModelStore,
            activity.defaultViewModelProviderFactory,
            activity.defaultViewModelCreationExtras
        )[FavoriteViewModel::class]
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recent, container, false)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the handler may touch views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemCountEvent(event: Intent) {
        if (event.action == "FILES_REFRESHED") {
            loadRecentFiles()
            return
        } else {
            if (event.action.equals("FAVORITE", ignoreCase = false)) {
                loadRecentFiles()
            }
            if (event.action.equals("DELETE_DOC", ignoreCase = false)) {
                val pathDoc = event.getStringExtra("path_doc")
                // removeByPath returns -1 when no row has that path, and the list is redrawn only
                // otherwise.
                if (AppUtils.removeByPath(pathDoc, recentFiles!!) != -1) {
                    showPdfAdapter.notifyDataSetChanged()
                }
                updateEmptyView()
            }
            if (event.action.equals("RENAME", ignoreCase = false)) {
                val filename = event.getStringExtra("changeRenameName")
                val path = event.getStringExtra("changeRenamePath")
                // The position may belong to another tab's list, so the row is found by its path.

                val pdf = recentFiles?.firstOrNull { it.absPath.toString() == path } ?: return

                val oldAbsolutePath = pdf.absPath.toString()

                val oldFile = File(oldAbsolutePath)
                // The new path keeps the old parent folder and swaps in the new name, e.g.
                // "/docs/a.pdf" renamed to "b.pdf" gives "/docs/b.pdf".
                val absolutePath = oldFile.parentFile
                val newpath = "${absolutePath?.absolutePath}/$filename"
                val mainf = File(newpath).toString()

                showPdfAdapter.renameItem(mainf, filename.toString(), recentFiles!!)

                return
            }
            return
        }
    }

    override fun onResume() {
        super.onResume()

        // Only refresh if we have views initialized
        if (view != null && this::showPdfAdapter.isInitialized) {
            loadRecentFiles()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = this.view?.findViewById(R.id.llEmptyRecent)
        recyclerView = this.view?.findViewById(R.id.rvRecent)

        recyclerView!!.layoutManager = WrapContentLinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )

        loadRecentFiles()

        // Search text typed while this tab is shown.
        viewModel.recentQuery.observe(viewLifecycleOwner) { loadRecentFiles() }

        viewModel.statusLiveData.observe(viewLifecycleOwner) {
            // Optionally refresh the view
            if (this.view != null && this::showPdfAdapter.isInitialized) {
                loadRecentFiles()
            }
        }
    }

    /** A row's star: marks or unmarks the file as a favourite and redraws the star. */
    override fun onFavoriteClick(view: View?, list: ArrayList<*>, position: Int) {
        val star = view as? ImageView ?: return
        @Suppress("UNCHECKED_CAST")
        EditorActionClickListener(this, list as ArrayList<PdfList>, position, PdfItemBinding(star, star), 5).onClick(star)
    }

    /** The options sheet of a row: favourite, rename, share, remove, details. */
    override fun onItemMenuClick(item: Int, result: ArrayList<*>) {
        @Suppress("UNCHECKED_CAST")
        val list = result as ArrayList<PdfList>
        // Ignores a second open within 1000 ms: opened at 5000 ms, a tap at 5600 ms is dropped and
        // one at 6100 ms opens the sheet and resets the stamp.
        if (SystemClock.elapsedRealtime() - updatedAt < 1000L) return
        updatedAt = SystemClock.elapsedRealtime()
        val dialog = BottomSheetDialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val sheet = DialogMenuBinding.inflate(layoutInflater)
        dialog.setContentView(sheet.root)
        val pdf = list[item]
        sheet.tvPdfName.text = pdf.pdfName
        sheet.tvPdfDate.text = pdf.pdfDate?.let { displayDateFormat.format(it) }
        sheet.tvPdfSize.text = pdf.pdfSize
        sheet.ivPdfIcon.setImageResource(DocumentFileTypes.getIconResId(pdf.pdfExt))
        sheet.ivPdfFav.setImageResource(if (pdf.isFav) R.drawable.ic_fill_star else R.drawable.ic_unfill_star)
        sheet.ivPdfFav.setOnClickListener(EditorActionClickListener(this, list, item, PdfItemBinding(sheet.root, sheet.ivPdfFav), 5))
        // Mode 0 renames, the four-argument constructor shares, 2 removes and 3 falls to the
        // details branch.
        sheet.llRename.setOnClickListener(FileOptionsDialogClickListener(this, list, item, dialog, 0))
        sheet.llShare.setOnClickListener(FileOptionsDialogClickListener(list, item, this, dialog))
        sheet.llDelete.setOnClickListener(FileOptionsDialogClickListener(this, list, item, dialog, 2))
        sheet.llDetails.setOnClickListener(FileOptionsDialogClickListener(this, list, item, dialog, 3))
        dialog.setOnShowListener(RecentDetailsShowListener(dialog, this, 1))
        dialog.show()
    }
}
