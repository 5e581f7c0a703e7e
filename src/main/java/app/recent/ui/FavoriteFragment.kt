/*
 * Shows the user's favourite documents in a list, filled from
 * DocumentIndex.appUtils.getFavoriteFiles and narrowed by the view model's favoriteQuery. onCreate
 * gets the activity-scoped FavoriteViewModel and registers on EventBus, onCreateView builds the
 * binding by hand, and onViewCreated does the first load and attaches the observers; onDestroy
 * unregisters. Intents posted on EventBus trigger reloads, deletions and renames of the files
 * list. loadFavorites and updateList build a new PdfListAdapter each time, while the delete and
 * rename handlers edit files in place and refresh the adapter already shown.
 */
package app.recent.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ads2.ObserverCallback
import app.databinding.ListOrConfirmBinding
import app.files.PdfListAdapter
import app.files2.AppUtils
import app.model.PdfList
import app.pdf.storage.TaggedHolder
import app.tasks.ProgressListener
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.adapters.WrapContentLinearLayoutManager
import docs.scan.DocumentIndex
import favorites.FavoriteViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList

@SuppressLint("SimpleDateFormat")
class FavoriteFragment : Fragment() {

    /**
     * Assigned only in onCreateView; reading it earlier throws because it is lateinit.
     */
    lateinit var binding: ListOrConfirmBinding
    /**
     * Replaced on every updateList call, so any caller must read it again after a reload rather
     * than keep an old reference.
     */
    lateinit var showPdfAdapter: PdfListAdapter
    /**
     * Null until onViewCreated. The DELETE_DOC and RENAME handlers dereference it with !!, so they
     * need a load to have run first.
     */
    var files: ArrayList<PdfList>? = null
    var updatedAt: Long = 0L

    val shortDateFormat = SimpleDateFormat("dd-MM-yyyy")
    /**
     * Gives the day, the short month name and the four-digit year; ItemMenuClickListener uses it
     * to show pdfDate in the details sheet.
     */
    val displayDateFormat = SimpleDateFormat("dd MMM yyyy")
    /**
     * Passed to every new adapter in updateList as its item click listener.
     */
    val changeListener = TaggedHolder(this, 24)
    /**
     * Comes from the activity's ViewModelStore, so other fragments of the same activity that ask
     * for FavoriteViewModel get this same instance.
     */
    lateinit var viewModel: FavoriteViewModel

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemCountEvent(event: Intent) {
        if (event.action == "FILES_REFRESHED") {
            loadFavorites()
            return
        }
        if (event.action.equals("FAVORITE", ignoreCase = false)) {
            loadFavorites()
        }
        if (event.action.equals("DELETE_DOC", ignoreCase = false)) {
            // The list entry is removed by path, not position, so the entry goes even if its index
            // differs from the sender's list.
            val deletePath = event.getStringExtra("path_doc")
            AppUtils.removeByPath(deletePath, files!!)
            // A full refresh is needed because the removed index is not known here.
            showPdfAdapter.notifyDataSetChanged()
            // Shows the empty layout once the last favourite has been removed.
            updateEmptyView()
        }
        if (event.action.equals("RENAME", ignoreCase = false)) {
            val changeRenameName = event.getStringExtra("changeRenameName")
            // The position may belong to another tab's list, so the path is rebuilt from the parent
            // of the event's path plus the new name. For example, "/docs/b.pdf" with name "b.pdf"
            // gives "/docs/b.pdf".
            val file = File(event.getStringExtra("changeRenamePath").toString())
            val parentDirectory = file.parentFile
            val parentPath = parentDirectory?.absolutePath
            val newName = File("$parentPath/$changeRenameName")
            // Hands the rebuilt full path and the new name to the adapter, which applies them to
            // files.
            showPdfAdapter.renameItem("$newName", "$changeRenameName", files!!)
            return
        }
    }

    fun loadFavorites() {
        if (!isAdded) return // Prevents loading if fragment is not attached
        // A search typed on this tab keeps the favourites whose name holds it, ignoring case.
        val query = viewModel.favoriteQuery.value.orEmpty().trim()
        // The copy makes files a list owned by this fragment, which later deletions and renames
        // change. A null pdfName counts as "", so it only passes an empty query. With query "rep",
        // "Report.pdf" stays and "a.docx" is dropped; an empty query keeps everything.
        files = ArrayList(DocumentIndex.appUtils.getFavoriteFiles(requireContext())
            .filter { (it.pdfName ?: "").contains(query, ignoreCase = true) })
        updateList()
    }

    fun updateList() {
        // Only the non-empty branch gives the adapter files itself, so later edits to files show
        // after a notify. The empty branch hands over a separate empty list and shows the empty
        // layout.
        showPdfAdapter = if (files != null && files!!.isNotEmpty()) {
            PdfListAdapter(ArrayList(), files!!, requireContext(), "favorite-files")
                .apply { (binding.listOrDelete as RecyclerView).adapter = this }
                .apply { (binding.emptyOrRoot as LinearLayout).visibility = View.GONE }
        } else {
            PdfListAdapter(ArrayList(), ArrayList(), requireContext(), "favorite-files")
                .apply { (binding.listOrDelete as RecyclerView).adapter = this }
                .apply { (binding.emptyOrRoot as LinearLayout).visibility = View.VISIBLE }
        }

        // Set again on each call because every call makes a new adapter.
        showPdfAdapter.setItemClickListener(changeListener)
    }

    fun updateEmptyView() {
        // Checks files only, not the adapter's contents; null and empty both show the empty
        // layout.
        if (files.isNullOrEmpty()) {
            (binding.emptyOrRoot as LinearLayout).visibility = View.VISIBLE
        } else {
            (binding.emptyOrRoot as LinearLayout).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize ViewModel
        val activity = requireActivity()
        // Scoping to the activity lets the view model outlive this fragment's recreation and keeps
        // favoriteQuery shared with the screen that sets it.
        val viewModelProvider = ViewModelProvider(
            activity.viewModelStore,
            activity.defaultViewModelProviderFactory,
            activity.defaultViewModelCreationExtras
        )
        viewModel = viewModelProvider[FavoriteViewModel::class]
        // This registration lasts from onCreate to the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Each required child is looked up in turn, and missingId is moved ahead before each
        // lookup, so the exception names the first view that is absent.
        val view = inflater.inflate(R.layout.fragment_favorite, container, false)
        var emptyLayout: LinearLayout? = null
        var favoriteList: RecyclerView? = null
        var emptyText: TextView? = null
        var emptyImage: ImageView? = null
        var missingId = R.id.ivEmpty
        // ivEmpty and tvEmptyText are checked for presence only; they are not stored in the
        // binding.
        emptyImage = (androidx.viewbinding.ViewBindings.findChildViewById<View>(view, R.id.ivEmpty) as ImageView?)
        if (emptyImage != null) {
            missingId = R.id.ll_emptyFav
            emptyLayout = (androidx.viewbinding.ViewBindings.findChildViewById<View>(view, R.id.ll_emptyFav) as LinearLayout?)
            if (emptyLayout != null) {
                missingId = R.id.rv_Favorite
                favoriteList = (androidx.viewbinding.ViewBindings.findChildViewById<View>(view, R.id.rv_Favorite) as RecyclerView?)
                if (favoriteList != null) {
                    missingId = R.id.tvEmptyText
                    emptyText = (androidx.viewbinding.ViewBindings.findChildViewById<View>(view, R.id.tvEmptyText) as TextView?)
                    if (emptyText != null) {
                        // The binding's fields are loosely typed and cast at each use; here they
                        // hold the root, the empty layout and the list. The delete dialog uses the
                        // same class for other views.
                        binding = ListOrConfirmBinding(
                            view as ConstraintLayout,
                            emptyLayout as LinearLayout,
                            favoriteList as RecyclerView
                        )
                        return binding.rootOrCancel as ConstraintLayout
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into its
        // resource name.
        throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(
                    missingId
                )
            )
        )
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Skips the reload when there is no view yet or updateList has never run, since
        // loadFavorites would touch the binding and adapter.
        if (view != null && ::showPdfAdapter.isInitialized) {
            loadFavorites() // Ensure latest data is loaded
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load favorite files
        files = DocumentIndex.appUtils.getFavoriteFiles(requireContext())
        updateList()

        viewModel.loadingLiveData.observe(viewLifecycleOwner, ObserverCallback(1, ProgressListener(this, 17)))
        // Search text typed while this tab is shown.
        viewModel.favoriteQuery.observe(viewLifecycleOwner) { loadFavorites() }

        (binding.listOrDelete as RecyclerView).layoutManager =
            WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

}
