/*
 * Shows one tab of the document list. It copies the shared file list from AppUtils, narrows it to
 * the tab's file type given by the "TYPE" argument, and feeds it to a PdfListAdapter in a
 * RecyclerView. Row actions open a bottom-sheet menu whose rename, share, delete, details and
 * favourite entries change the file on disk and the in-memory mainList, then notify the adapter.
 * Changes made elsewhere arrive in two ways: EventBus Intents handled in onItemCountEvent (delete,
 * rename, favourite, permission, re-sort), and activity-scoped FavoriteViewModel LiveData carrying
 * search text and favourite toggles. initView must run before the listeners and observers are set
 * up, since it looks up the views they dereference and builds the adapter they notify.
 */
package com.synedor.documentreader.wordoffice.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.R
import app.files.RowIconClickListener
import app.files.PdfListAdapter
import com.synedor.documentreader.wordoffice.adapters.WrapContentLinearLayoutManager
import app.files2.AppUtils
import docs.scan.DocumentIndex
import com.synedor.documentreader.wordoffice.databinding.ConfirmationDialogBinding
import com.synedor.documentreader.wordoffice.databinding.DetailsDialogBinding
import com.synedor.documentreader.wordoffice.databinding.DialogMenuBinding
import com.synedor.documentreader.wordoffice.databinding.DialogSortBinding
import com.synedor.documentreader.wordoffice.databinding.FragmentHomeBinding
import com.synedor.documentreader.wordoffice.databinding.RenameDialogBinding
import com.synedor.documentreader.wordoffice.pref.PreferencesManager
import favorites.FavoriteViewModel
import app.model.PdfList
import com.briteto.tracking.AppPreferences
import com.briteto.tracking.TrackingManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.SimpleDateFormat

/**
 * The lint warning about SimpleDateFormat without a Locale is suppressed for both formatters
 * below, so they format with the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
class HomeFragment : Fragment(), View.OnClickListener {

    /**
     * Time of the last menu dialog that was actually shown, taken from
     * SystemClock.elapsedRealtime. openMenuDialog will not show another menu within 1000 ms of it.
     */
    private var mLastClickTime: Long = 0

    lateinit var binding: FragmentHomeBinding
    /**
     * Obtained from the activity in onCreate, so it is the same instance that other fragments of
     * that activity use for search text and favourite toggles.
     */
    private lateinit var viewModel: FavoriteViewModel

    /**
     * Tab key read from the "TYPE" argument. filterTabData and the event handlers compare it
     * against "PDF", "WORD", "EXCEL", "PPT", "TXT", "EBOOK" and "ALL".
     */
    private var type: String? = null
    /**
     * Reassigned by setAdapter, setEmptyData and by an empty search result, so every notify call
     * reaches whichever adapter is attached to rvHome at that moment.
     */
    private lateinit var showPdfAdapter: PdfListAdapter
    private var filterList: ArrayList<PdfList>? = null
    private var linearEmptyView: LinearLayout? = null
    private var rvHome: RecyclerView? = null
    private var llTopView: LinearLayout? = null

    /**
     * Sort field and direction, read in initView and again in sortingData, with date and
     * descending as defaults. sortingData sorts by these values.
     */
    private var sortType1: String? = null
    private var sortType2: String? = null
    private var tvGivePermission: TextView? = null
    /**
     * Working copy of the files shown in this tab. Deletes, renames and favourite changes are
     * applied here by index, so its positions must line up with the adapter's rows.
     */
    private var mainList: ArrayList<PdfList> = ArrayList()
    /**
     * The dd-MM-yyyy pattern is used in the row menu header; dateFormatter's dd MMM yyyy pattern
     * is used in the details dialog.
     */
    private var formatter: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
    private var dateFormatter: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy")
    private var permissionTime: Long = 0
    /**
     * Receives row callbacks from the adapter once setOnItemClickListener hands it over, which
     * happens after each adapter is built.
     */
    private val rowIconClickListener = object : RowIconClickListener {
        @SuppressLint("NotifyDataSetChanged")
        override fun onFavoriteClick(view: View?, list: ArrayList<*>, i1: Int) {
            @Suppress("UNCHECKED_CAST") val obj = list as ArrayList<PdfList>
            // The row flag is not flipped here. A message such as "true + /docs/a.pdf" goes to the
            // view model; the selectedItemFav observer in onViewCreated splits it and calls
            // checkFavData, which sets the flag and redraws the row. The adapter call records the
            // path with its new state.
            if (view != null && obj.size > i1) {
                if (!obj[i1].isFav) {
                    viewModel.checkFavoritePosition("true" + " + " + obj[i1].absPath)
                    showPdfAdapter.setFavorite(obj[i1].absPath.toString(), true)
                } else {
                    viewModel.checkFavoritePosition("false" + " + " + obj[i1].absPath)
                    showPdfAdapter.setFavorite(obj[i1].absPath.toString(), false)
                }
            }
        }

        override fun onItemMenuClick(i1: Int, list: ArrayList<*>) {
            @Suppress("UNCHECKED_CAST") val obj = list as ArrayList<PdfList>
            // Positions past the end of the passed list are skipped, and an
            // IndexOutOfBoundsException thrown while building the menu is only logged.
            if (obj.size > i1) {
                try {
                    openMenuDialog(obj, i1)
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        }

    }

    // Item Fav
    @SuppressLint("NotifyDataSetChanged")
    private fun checkFavData(s: String, s1: String) {
        // s is the state text and s1 the path. Both may carry spaces left over from the split in
        // the observer, hence the trims. The loop runs to the end, so pos ends as the index found
        // for the last matching item; -1 means no row matched and nothing changes.
        var pos = -1
        for (i in mainList) {
            if (i.absPath == s1.trim()) {
                pos = mainList.indexOf(i)
            }
        }
        if (pos != -1 && pos <= mainList.size) {
            // Only the exact text "true" after trimming marks a favourite; any other text clears
            // it.
            mainList[pos].isFav = s.trim() == "true"

            showPdfAdapter.notifyItemChanged(pos)
        }
    }

    /**
     * When access is already granted, only the prompt is hidden. Otherwise, on Android 11 and
     * later, the all-files access settings screen for this package opens with request code 2453
     * through the fragment. On older versions the read and write storage permissions are requested
     * through the activity with request code 1.
     */
    private fun checkPermission() {
        context?.let {
            if (AppUtils.hasStoragePermission(requireActivity())) {
                tvGivePermission?.visibility = View.GONE
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val i = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    i.data = Uri.fromParts(
                        "package", it.packageName, null
                    )
                    startActivityForResult(i, 2453)
                } else {
                    AppUtils.checkStoragePermission(requireActivity())
                }
            }
        }
    }

    private fun clickListener() {
        // Relies on initView having found tvGivePermission; the !! throws if that lookup returned
        // null.
        binding.ivSort.setOnClickListener(this)
        tvGivePermission!!.setOnClickListener(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun deletedData(position: Int) {
        // Removes the path from both the shared AppUtils list and this tab's list. Only the second
        // result decides whether rows are updated, with -1 taken as no match.
        val s = mainList[position].absPath
        AppUtils.removeByPath(s, DocumentIndex.allDocuments)

        if (AppUtils.removeByPath(s, mainList) != -1) {
            // After the removal, the rows from position onward have shifted up, so they are
            // rebound. Example: deleting position 2 of 5 leaves 4 items and rebinds 2 rows
            // starting at position 2.
            showPdfAdapter.notifyItemRemoved(position)
            showPdfAdapter.notifyItemRangeChanged(position, mainList.size - position)
            // The sort icon is hidden when nothing is left to sort, and the count label is rebuilt
            // from the new size.
            if (mainList.isEmpty()) {
                binding.ivSort.visibility = View.INVISIBLE
            } else {
                binding.ivSort.visibility = View.VISIBLE
            }
            binding.tvDocument.text = "${mainList.size} ${getString(R.string.documents)}"
            setVisibilityOfEmptyView()
        }
    }

    /**
     * Maps the ending of a path to the tab key used in type, so "/x/report.docx" gives "WORD". The
     * checks are case-sensitive, so "/x/report.DOCX" gives "". Any ending not listed gives "",
     * which equals no tab key.
     */
    private fun extensionToType(fullPath: String): String {
        return if (fullPath.endsWith(".pdf")) {
            "PDF"
        } else if (fullPath.endsWith(".doc") || fullPath.endsWith(".docx")) {
            "WORD"
        } else if (fullPath.endsWith(".xls") || fullPath.endsWith(".xlsx")) {
            "EXCEL"
        } else if (fullPath.endsWith(".ppt") || fullPath.endsWith(".pptx")) {
            "PPT"
        } else if (fullPath.endsWith(".txt")) {
            "TXT"
        } else if (fullPath.endsWith(".epub") || fullPath.endsWith(".mobi") || fullPath.endsWith(".azw") || fullPath.endsWith(".azw3") || fullPath.endsWith(
                ".azw4"
            ) || fullPath.endsWith(".djvu") || fullPath.endsWith(".fb2") || fullPath.endsWith(".rtf")) {
            "EBOOK"
        } else {
            ""
        }
    }

    private fun filterTabData() {
        // Any exception is swallowed, leaving mainList in whatever state it had reached.
        try {
            // Typed tabs replace mainList with a new list holding only their extensions, compared
            // against pdfExt without a leading dot. For "ALL", a missing type or any other value,
            // the list stays as loaded.
            mainList = when (type) {
                "PDF" -> {
                    ArrayList(mainList.filter { it.pdfExt == "pdf" })
                }

                "WORD" -> {
                    ArrayList(mainList.filter { it.pdfExt == "doc" || it.pdfExt == "docx" })
                }

                "EXCEL" -> {
                    ArrayList(mainList.filter { it.pdfExt == "xlsx" || it.pdfExt == "xls" })
                }

                "PPT" -> {
                    ArrayList(mainList.filter { it.pdfExt == "ppt" || it.pdfExt == "pptx" })
                }

                "TXT" -> {
                    ArrayList(mainList.filter { it.pdfExt == "txt" })
                }

                "EBOOK" -> {
                    // The ebook tab also accepts rtf files.
                    val fileExt = arrayListOf("epub", "mobi", "azw", "azw3", "azw4", "djvu", "fb2", "rtf")

                    ArrayList(mainList.filter { fileExt.contains(it.pdfExt) })
                }

                else -> {
                    mainList
                }
            }
            // An empty tab is given bundled sample files from the app's files directory: one
            // matching the tab, or, for any type not listed, one each of pdf, docx, xls, ppt and
            // txt.
            if (mainList.isEmpty()) {
                var filePath: File? = null

                when (type) {
                    "PDF" -> {
                        filePath = File(context?.filesDir, "sample/sample.pdf")
                    }

                    "WORD" -> {
                        filePath = File(context?.filesDir, "sample/sample.docx")
                    }

                    "EXCEL" -> {
                        filePath = File(context?.filesDir, "sample/sample.xls")
                    }

                    "PPT" -> {
                        filePath = File(context?.filesDir, "sample/sample.ppt")
                    }

                    "TXT" -> {
                        filePath = File(context?.filesDir, "sample/sample.txt")
                    }

                    "EBOOK" -> {
                        filePath = File(context?.filesDir, "sample/sample.epub")
                    }
                }
                if (filePath != null) {
                    mainList.add(AppUtils.createFileItem(filePath))
                } else { // all list
                    mainList.add(AppUtils.createFileItem(File(context?.filesDir, "sample/sample.pdf")))
                    mainList.add(AppUtils.createFileItem(File(context?.filesDir, "sample/sample.docx")))
                    mainList.add(AppUtils.createFileItem(File(context?.filesDir, "sample/sample.xls")))
                    mainList.add(AppUtils.createFileItem(File(context?.filesDir, "sample/sample.ppt")))
                    mainList.add(AppUtils.createFileItem(File(context?.filesDir, "sample/sample.txt")))
                }
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView() {
        // Views are looked up from the inflated root and kept in fields apart from binding. Later
        // code uses them with !!, so it assumes this ran first.
        linearEmptyView = view?.findViewById(R.id.llEmptyView)
        rvHome = view?.findViewById(R.id.rvHome)
        llTopView = view?.findViewById(R.id.llTopView)
        tvGivePermission = view?.findViewById(R.id.tvGivePermission)
        rvHome?.layoutManager = WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Adds bottom space under the last row only.
        rvHome?.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                // Extra bottom space after the last item
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1) {
                        // Example: at a display density of 2.0, the last row gets a bottom offset
                        // of 200 px.
                        outRect.bottom = (100 * parent.resources.displayMetrics.density).toInt()
                    }
                }
            })

        val args = arguments
        // Order matters. The list is reloaded from the shared AppUtils list, narrowed for the tab,
        // and only then wrapped in an adapter, whose itemCount then drives the sort icon and the
        // count label.
        mainList.clear()
        mainList.addAll(DocumentIndex.allDocuments)
        type = args?.getString("TYPE")
        filterTabData()
        setAdapter()
        if (showPdfAdapter.itemCount == 0) {
            binding.ivSort.visibility = View.INVISIBLE
        } else {
            binding.ivSort.visibility = View.VISIBLE
        }
        binding.tvDocument.text = "${showPdfAdapter.itemCount} ${getString(R.string.documents)}"
        // An empty stored value falls back to date and descending, the same defaults that
        // openSortDialog and onSortDoneClick use.
        sortType1 = context?.let { PreferencesManager.getString(it, "pref_sort_list") }
        if (sortType1?.isEmpty() == true) {
            sortType1 = getString(R.string.date)
        }
        sortType2 = context?.let { PreferencesManager.getString(it, "pref_sort_list_a_d") }
        if (sortType2?.isEmpty() == true) {
            sortType2 = getString(R.string.descending)
        }
    }

    /**
     * On Android 11 and later the prompt is always hidden. Below that, it shows only when both the
     * read and the write storage permissions are denied; if either is granted, it stays hidden.
     */
    private fun isPermissionGiven() {
        if (activity != null) {
            val permissionCheck =
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCheck2 =
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                tvGivePermission?.visibility = View.GONE
            } else if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                tvGivePermission?.visibility = View.VISIBLE
            } else {
                tvGivePermission?.visibility = View.GONE
            }
        }
    }

    private fun openConfirmationDialog(list: ArrayList<PdfList>, position: Int) {
        // Returns without a dialog when the fragment is detached, since requireActivity would then
        // throw.
        if (!isAdded || activity == null) return
        val confirmationDialog = Dialog(requireActivity())
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmationDialog.setCancelable(true)
        val dialogConfirmationBinding: ConfirmationDialogBinding = ConfirmationDialogBinding.inflate(
            layoutInflater
        )
        confirmationDialog.setContentView(dialogConfirmationBinding.root)

        // The file is removed from disk first; the lists are updated after that.
        dialogConfirmationBinding.btnDelete.setOnClickListener {
            val file = File(list[position].absPath.toString())
            // A file that could not be removed from disk stays in the lists.
            if (!file.delete() && file.exists()) {
                confirmationDialog.dismiss()
                return@setOnClickListener
            }
            // For PDF, EBOOK, ALL and any other tab key, the list update goes through a "DELETE"
            // EventBus Intent. onItemCountEvent of every registered subscriber handles it, this
            // fragment included.
            if (type != "WORD" && type != "EXCEL" && type != "PPT" && type != "TXT") {
                // With the top bar visible, the passed list is left alone and the removal is left
                // to the event handler. While the bar is hidden (search mode), the row is removed
                // from the passed list and the adapter first, and the event then removes the path
                // from mainList.
                if (llTopView!!.visibility == View.VISIBLE) {
                    val intent = Intent("DELETE")
                    intent.putExtra("path", list[position].absPath)
                    setVisibilityOfEmptyView()
                    confirmationDialog.dismiss()
                    EventBus.getDefault().post(intent)
                } else {
                    val intent = Intent("DELETE")
                    intent.putExtra("path", list[position].absPath)
                    list.removeAt(position)
                    showPdfAdapter.notifyItemRemoved(position)
                    setVisibilityOfEmptyView()
                    confirmationDialog.dismiss()
                    EventBus.getDefault().post(intent)
                }
            } else {
                // The WORD, EXCEL, PPT and TXT tabs update their own lists directly, then post a
                // "DELETE" event so the other tabs drop the path too. While searching, the row is
                // removed from the passed list and the event removes the path from mainList.
                val intent = Intent("DELETE")
                intent.putExtra("path", list[position].absPath)
                if (llTopView!!.visibility == View.VISIBLE) {
                    deletedData(position)
                } else {
                    list.removeAt(position)
                    showPdfAdapter.notifyItemRemoved(position)
                }
                confirmationDialog.dismiss()
                EventBus.getDefault().post(intent)
            }
        }

        dialogConfirmationBinding.btnCancel.setOnClickListener { confirmationDialog.dismiss() }

        // The transparent window background means only the inflated layout draws a background. The
        // width matches the screen and the height wraps the content; every dialog here uses the
        // same window setup.
        val window = confirmationDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        confirmationDialog.show()
    }

    private fun openDetailsDialog(pdfList: PdfList) {
        val detailsDialog = Dialog(requireActivity())
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        detailsDialog.setCancelable(true)
        val dialogDetailsBinding: DetailsDialogBinding = DetailsDialogBinding.inflate(
            layoutInflater
        )
        detailsDialog.setContentView(dialogDetailsBinding.root)
        dialogDetailsBinding.tvName.text = pdfList.pdfName
        dialogDetailsBinding.tvFilePath.text = pdfList.absPath
        // A null date sets null text, which leaves the field empty.
        dialogDetailsBinding.tvDate.text = if (pdfList.pdfDate == null) null else dateFormatter.format(pdfList.pdfDate)
        dialogDetailsBinding.tvSize.text = pdfList.pdfSize

        dialogDetailsBinding.btnDetailOk.setOnClickListener { detailsDialog.dismiss() }

        val detailsWindow = detailsDialog.window
        detailsWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        detailsWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        detailsWindow?.setGravity(Gravity.CENTER)
        detailsDialog.show()
    }

    /**
     * Builds the bottom-sheet menu for list[position]. The rename, share, details and delete
     * entries each close this sheet after starting their own dialog or action.
     */
    private fun openMenuDialog(list: ArrayList<PdfList>, position: Int) {
        val menuDialog = BottomSheetDialog(
            requireActivity()
        )
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        menuDialog.setCancelable(true)

        val dialogMenuBinding: DialogMenuBinding = DialogMenuBinding.inflate(
            layoutInflater
        )
        menuDialog.setContentView(dialogMenuBinding.root)
        dialogMenuBinding.tvPdfName.text = list[position].pdfName
        dialogMenuBinding.tvPdfDate.text = if (list[position].pdfDate == null) null else formatter.format(
            list[position].pdfDate
        )
        dialogMenuBinding.tvPdfSize.text = list[position].pdfSize

        // Icon and tint follow the extension. For extensions not listed here, such as epub, the
        // icon and tints stay as inflated.
        when (list[position].pdfExt) {
            "pdf" -> {
                dialogMenuBinding.ivPdfIcon.setImageResource(R.drawable.ic_file_pdf)
                setTint(dialogMenuBinding, "#E5252A")
            }

            "doc", "docx" -> {
                dialogMenuBinding.ivPdfIcon.setImageResource(R.drawable.ic_file_docx)
                setTint(dialogMenuBinding, "#4C86F9")
            }

            "xls", "xlsx" -> {
                dialogMenuBinding.ivPdfIcon.setImageResource(R.drawable.ic_file_xls)
                setTint(dialogMenuBinding, "#49A84C")
            }

            "ppt", "pptx" -> {
                dialogMenuBinding.ivPdfIcon.setImageResource(R.drawable.ic_file_ppt)
                setTint(dialogMenuBinding, "#F26925")
            }

            "txt" -> {
                dialogMenuBinding.ivPdfIcon.setImageResource(R.drawable.ic_file_txt)
                setTint(dialogMenuBinding, "#6F788E")
            }
        }
        if (list[position].isFav) {
            dialogMenuBinding.ivPdfFav.setImageResource(R.drawable.ic_fill_star)
        } else {
            dialogMenuBinding.ivPdfFav.setImageResource(R.drawable.ic_unfill_star)
        }
        dialogMenuBinding.ivPdfFav.setOnClickListener { onMenuFavoriteClick(list, position, dialogMenuBinding) }
        dialogMenuBinding.llRename.setOnClickListener { onMenuRenameClick(list, position, menuDialog) }

        dialogMenuBinding.llShare.setOnClickListener { onMenuShareClick(list, position, menuDialog) }

        dialogMenuBinding.llDelete.setOnClickListener {
            openConfirmationDialog(list, position)
            menuDialog.dismiss()
        }

        dialogMenuBinding.llDetails.setOnClickListener { onMenuDetailsClick(list, position, menuDialog) }

        val menuWindow = menuDialog.window
        menuWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        menuWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Clears the background of the bottom sheet container so the transparent window shows
        // through.
        menuWindow?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(0)
        // Debounce: the sheet is fully built before this check, but a tap within 1000 ms of the
        // last shown menu is dropped and its dialog is never shown. The timestamp moves only when
        // a menu is actually shown.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        menuDialog.show()
    }

    /**
     * Applies one parsed colour to the four action icons. Color.parseColor throws
     * IllegalArgumentException for text that is not a valid colour.
     */
    private fun setTint(dialogMenuBinding: DialogMenuBinding, color: String) {
        dialogMenuBinding.ivRename.setColorFilter(Color.parseColor(color))
        dialogMenuBinding.ivShare.setColorFilter(Color.parseColor(color))
        dialogMenuBinding.ivDelete.setColorFilter(Color.parseColor(color))
        dialogMenuBinding.ivDetails.setColorFilter(Color.parseColor(color))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onMenuFavoriteClick(list: ArrayList<PdfList>, position: Int, dialogMenuBinding: DialogMenuBinding) {
        // Does nothing once the fragment has no view.
        if (view == null) {
            return
        }
        // Unlike the row star, which goes through the view model, the menu flips the flag on the
        // item directly. It then records the change through the adapter, swaps the star icon and
        // redraws that row.
        if (!list[position].isFav) {
            list[position].isFav = true
            showPdfAdapter.setFavorite(list[position].absPath.toString(), true)
            dialogMenuBinding.ivPdfFav.setImageResource(R.drawable.ic_fill_star)
        } else {
            list[position].isFav = false
            showPdfAdapter.setFavorite(list[position].absPath.toString(), false)
            dialogMenuBinding.ivPdfFav.setImageResource(R.drawable.ic_unfill_star)
        }
        showPdfAdapter.notifyItemChanged(position)
    }

    private fun onMenuRenameClick(list: ArrayList<PdfList>, position: Int, menuDialog: BottomSheetDialog) {
        openRenameDialog(list[position], position)
        menuDialog.dismiss()
    }

    private fun onMenuShareClick(list: ArrayList<PdfList>, position: Int, menuDialog: BottomSheetDialog) {
        // Sharing is left to AppUtils.shareData, given the item's absolute path.
        AppUtils.shareFile(requireActivity(), list[position].absPath)
        menuDialog.dismiss()
    }

    private fun onMenuDetailsClick(list: ArrayList<PdfList>, position: Int, menuDialog: BottomSheetDialog) {
        openDetailsDialog(list[position])
        menuDialog.dismiss()
    }

    private fun openRenameDialog(pdfList: PdfList, pos: Int) {
        val renameDialog = Dialog(requireActivity())
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        renameDialog.setCancelable(true)
        val dialogRenameBinding: RenameDialogBinding = RenameDialogBinding.inflate(
            layoutInflater
        )
        renameDialog.setContentView(dialogRenameBinding.root)
        // Prefills the name with leading and trailing spaces and control characters removed.
        dialogRenameBinding.etName.text = pdfList.pdfName?.trim { it <= ' ' }?.toEditable()

        dialogRenameBinding.btnRenameCancel.setOnClickListener { renameDialog.dismiss() }

        dialogRenameBinding.btnSave.setOnClickListener { onRenameSaveClick(dialogRenameBinding, pdfList, renameDialog) }

        val renameWindow = renameDialog.window
        renameWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        renameWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        renameWindow?.setGravity(Gravity.CENTER)
        renameDialog.show()
    }

    private fun onRenameSaveClick(dialogRenameBinding: RenameDialogBinding, pdfList: PdfList, renameDialog: Dialog) {
        // Blank input only shows a toast and keeps the dialog open.
        if (!AppUtils.isBlank(dialogRenameBinding.etName.text.toString())) {
            val parent = File(pdfList.absPath.toString()).parentFile
            val dir = parent?.absolutePath
            val from = File(pdfList.absPath.toString().trim { it <= ' ' })
            // New path = parent directory + trimmed input + "." + pdfExt. For example, typing
            // "notes" for /docs/a.pdf gives /docs/notes.pdf.
            val to = File(
                dir + "/" + dialogRenameBinding.etName.text.toString()
                    .trim { it <= ' ' } + "." + pdfList.pdfExt
            )
            // An existing file of that name is kept, and a failed rename leaves the item as it was.
            if (to != from && (to.exists() || !from.renameTo(to))) {
                return
            }
            // The item is updated in place to the new name and path. sortingData then re-sorts
            // mainList with the stored keys and redraws all rows.
            pdfList.pdfName = dialogRenameBinding.etName.text.toString()
                .trim { it <= ' ' } + "." + pdfList.pdfExt
            pdfList.absPath = to.toString()
            sortingData()
            renameDialog.dismiss()
        } else {
            Toast.makeText(context, getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("ResourceType")
    private fun openSortDialog() {
        val sortDialog = Dialog(requireContext())
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        sortDialog.setCancelable(true)
        val dialogSortBinding: DialogSortBinding = DialogSortBinding.inflate(
            sortDialog.layoutInflater
        )
        sortDialog.setContentView(dialogSortBinding.root)
        // These locals shadow the fields. They are read fresh from preferences so the radio
        // buttons show the last saved choice.
        var sortType1: String = PreferencesManager.getString(sortDialog.context, "pref_sort_list")
        if (sortType1.isEmpty()) {
            sortType1 = getString(R.string.date)
        }
        var sortType2 = PreferencesManager.getString(sortDialog.context, "pref_sort_list_a_d")
        if (sortType2.isEmpty()) {
            sortType2 = getString(R.string.descending)
        }
        // The stored values are the radio labels' text, so they are matched against the same
        // string resources. An unrecognised value checks title or ascending.
        when (sortType1) {
            getString(R.string.title) -> dialogSortBinding.rbTitle.isChecked = true
            getString(R.string.type) -> dialogSortBinding.rbType.isChecked = true
            getString(R.string.date) -> dialogSortBinding.rbDate.isChecked = true
            getString(R.string.size) -> dialogSortBinding.rbSize.isChecked = true
            else -> dialogSortBinding.rbTitle.isChecked = true
        }
        when (sortType2) {
            getString(R.string.ascending) -> dialogSortBinding.rbAscending.isChecked = true
            getString(R.string.descending) -> dialogSortBinding.rbDescending.isChecked = true
            else -> dialogSortBinding.rbAscending.isChecked = true
        }

        // Each change is written to preferences at once, so Cancel only closes the dialog and does
        // not undo a changed selection.
        dialogSortBinding.radioGroup1.setOnCheckedChangeListener { group, checkedId ->
            onSortTypeSelected(
                sortDialog, group, checkedId
            )
        }

        dialogSortBinding.radioGroup2.setOnCheckedChangeListener { group, checkedId ->
            onSortAdapterSelected(
                sortDialog, group, checkedId
            )
        }

        dialogSortBinding.btnSortCancel.setOnClickListener { sortDialog.dismiss() }

        // Done sorts this fragment's mainList using the values just stored.
        dialogSortBinding.btnDone.setOnClickListener { onSortDoneClick(this, sortDialog, sortDialog) }

        val sortWindow = sortDialog.window
        sortWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        sortWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        sortWindow?.setGravity(Gravity.CENTER)
        sortDialog.show()
    }

    private fun onSortTypeSelected(sortDialog: Dialog, group: RadioGroup, checkedId: Int) {
        val selectedID1 = sortDialog.findViewById<RadioButton>(checkedId)
        // The checked button's label text becomes the stored sort key.
        PreferencesManager.setString(sortDialog.context, "pref_sort_list", selectedID1.text as String)
    }

    private fun onSortAdapterSelected(sortDialog: Dialog, group: RadioGroup, checkedId: Int) {
        val selectedID2 = sortDialog.findViewById<RadioButton>(checkedId)
        PreferencesManager.setString(sortDialog.context, "pref_sort_list_a_d", selectedID2.text as String)
    }

    private fun onSortDoneClick(fragment: HomeFragment, sortDialog: Dialog, dialog: Dialog) {
        // The only caller passes this fragment and the same sort dialog for both dialog
        // parameters. mainList is sorted in place, and notifyDataSetChanged redraws because any
        // row may have moved.
        val list = fragment.mainList
        var type: String = PreferencesManager.getString(sortDialog.context, "pref_sort_list")
        if (type.isEmpty()) {
            type = getString(R.string.date)
        }
        var adapter = PreferencesManager.getString(sortDialog.context, "pref_sort_list_a_d")
        if (adapter.isEmpty()) {
            adapter = getString(R.string.descending)
        }

        // Any stored direction other than the ascending label counts as descending.
        val isAscending = adapter == getString(R.string.ascending)

        // The field is matched by label text. A value that matches none of the four leaves the
        // list and adapter untouched, and the dialog still closes.
        when (type) {
            getString(R.string.title) -> {
                if (isAscending) {
                    list.sortWith(Comparator { o1, o2 ->
                        o1.pdfName.toString().lowercase().trim()
                            .compareTo(o2.pdfName.toString().lowercase().trim())
                    })
                } else {
                    list.sortWith(Comparator { o1, o2 ->
                        o2.pdfName.toString().lowercase().trim()
                            .compareTo(o1.pdfName.toString().lowercase().trim())
                    })
                }
                fragment.showPdfAdapter.notifyDataSetChanged()
            }

            getString(R.string.type) -> {
                if (isAscending) {
                    list.sortWith(Comparator { o1, o2 ->
                        o1.pdfExt.toString().lowercase().trim()
                            .compareTo(o2.pdfExt.toString().lowercase().trim())
                    })
                } else {
                    list.sortWith(Comparator { o1, o2 ->
                        o2.pdfExt.toString().lowercase().trim()
                            .compareTo(o1.pdfExt.toString().lowercase().trim())
                    })
                }
                fragment.showPdfAdapter.notifyDataSetChanged()
            }

            getString(R.string.date) -> {
                if (isAscending) {
                    list.sortWith(Comparator { o1, o2 ->
                        val time1 = o1.pdfDate?.time
                        val time2 = o2.pdfDate?.time
                        // A pair where either date is missing compares as equal.
                        if (time1 != null && time2 != null) time1.compareTo(time2) else 0
                    })
                } else {
                    // Lists of zero or one item are left as they are. For longer lists,
                    // sortByDescending orders a null key below any value, so items without a date
                    // end up last.
                    if (list.size > 1) {
                        list.sortByDescending {
                            it.pdfDate?.time
                        }
                    }
                }

                fragment.showPdfAdapter.notifyDataSetChanged()
            }

            getString(R.string.size) -> {
                if (isAscending) {
                    list.sortWith(Comparator { o1, o2 ->
                        val size1 = o1.pdfRealSize
                        val size2 = o2.pdfRealSize
                        // A pair where either size is missing compares as equal.
                        if (size1 != null && size2 != null) size1.compareTo(size2) else 0
                    })
                } else {
                    list.sortWith(Comparator { o1, o2 ->
                        val size1 = o1.pdfRealSize
                        val size2 = o2.pdfRealSize
                        if (size1 != null && size2 != null) size2.compareTo(size1) else 0
                    })
                }
                fragment.showPdfAdapter.notifyDataSetChanged()
            }
        }
        dialog.dismiss()
    }

    private fun searchListData(text: String) {
        // An empty query restores mainList. Otherwise, rows whose name contains the query in any
        // letter case are kept, so "rep" matches "Annual_Report.pdf"; items without a name never
        // match.
        if (text.isEmpty()) {
            showPdfAdapter.setList(mainList)
        } else {
            try {
                val list = ArrayList(mainList.filter {
                    when (it.pdfName != null) {
                        true -> it.pdfName!!.lowercase().contains(text.lowercase())
                        false -> false
                    }
                })
                // A non-empty result is handed to the current adapter. An empty result replaces it
                // with a fresh adapter over empty lists and shows the empty view.
                if (list.isNotEmpty()) {
                    showPdfAdapter.setList(list)
                    linearEmptyView!!.visibility = View.GONE
                } else {
                    context?.let {
                        showPdfAdapter = PdfListAdapter(ArrayList(), ArrayList(), it, "home:${type ?: ""}")
                        rvHome!!.adapter = showPdfAdapter
                        linearEmptyView!!.visibility = View.VISIBLE
                    }
                }
                // The listener is set again because the adapter may just have been replaced.
                showPdfAdapter.setItemClickListener(rowIconClickListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setAdapter() {
        // Attaches mainList to a new adapter, or an adapter over empty lists when mainList is
        // empty, and toggles the empty view to match.
        context?.let {
            if (mainList.isNotEmpty()) {
                showPdfAdapter = PdfListAdapter(ArrayList(), mainList, it, "home:${type ?: ""}")
                rvHome!!.adapter = showPdfAdapter
                linearEmptyView!!.visibility = View.GONE
            } else {
                showPdfAdapter = PdfListAdapter(ArrayList(), ArrayList(), it, "home:${type ?: ""}")
                rvHome!!.adapter = showPdfAdapter
                linearEmptyView!!.visibility = View.VISIBLE
            }
        }
        showPdfAdapter.setItemClickListener(rowIconClickListener)
    }

    private fun setEmptyData() {
        // Used when the search text is cleared: rebuilds the adapter over mainList and hides the
        // empty view.
        context?.let {
            val showEmptyList: ArrayList<PdfList> = ArrayList()
            showPdfAdapter = PdfListAdapter(ArrayList(showEmptyList), mainList, it, "home:${type ?: ""}")
            rvHome!!.adapter = showPdfAdapter
            linearEmptyView!!.visibility = View.GONE
        }
        showPdfAdapter.setItemClickListener(rowIconClickListener)
    }

    private fun setVisibilityOfEmptyView() {
        // Shows the empty-state layout exactly when mainList has no items.
        if (mainList.isNotEmpty()) {
            linearEmptyView!!.visibility = View.GONE
        } else {
            linearEmptyView!!.visibility = View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun sortingData() {
        // Re-sorts mainList in place using sortType1 and sortType2, read again here from
        // preferences with the same defaults as initView. A null or unmatched key leaves the order
        // unchanged, and exceptions are only logged.
        try {
            context?.let {
                sortType1 = PreferencesManager.getString(it, "pref_sort_list").ifEmpty { getString(R.string.date) }
                sortType2 = PreferencesManager.getString(it, "pref_sort_list_a_d").ifEmpty { getString(R.string.descending) }
            }
            val sortWith = sortType1
            val isAscending = sortType2 == getString(R.string.ascending)
            when (sortWith) {
                getString(R.string.title) -> {
                    if (isAscending) {
                        mainList.sortWith(Comparator { o1, o2 ->
                            o1.pdfName.toString().lowercase().trim()
                                .compareTo(o2.pdfName.toString().lowercase().trim())
                        })
                    } else {
                        mainList.sortWith(Comparator { o1, o2 ->
                            o2.pdfName.toString().lowercase().trim()
                                .compareTo(o1.pdfName.toString().lowercase().trim())
                        })
                    }
                    showPdfAdapter.notifyDataSetChanged()
                }

                getString(R.string.type) -> {
                    if (isAscending) {
                        mainList.sortWith(Comparator { o1, o2 ->
                            o1.pdfExt.toString().lowercase().trim()
                                .compareTo(o2.pdfExt.toString().lowercase().trim())
                        })
                    } else {
                        mainList.sortWith(Comparator { o1, o2 ->
                            o2.pdfExt.toString().lowercase().trim()
                                .compareTo(o1.pdfExt.toString().lowercase().trim())
                        })
                    }

                    showPdfAdapter.notifyDataSetChanged()
                }

                getString(R.string.date) -> {
                    if (isAscending) {
                        mainList.sortWith(Comparator { o1, o2 ->
                            val time1 = o1.pdfDate?.time
                            val time2 = o2.pdfDate?.time
                            if (time1 != null && time2 != null) time1.compareTo(time2) else 0
                        })
                    } else {
                        // Descending by date here uses a comparator, so pairs with a missing date
                        // compare equal instead of the undated items moving to the end.
                        mainList.sortWith(Comparator { o1, o2 ->
                            val time1 = o1.pdfDate?.time
                            val time2 = o2.pdfDate?.time
                            if (time1 != null && time2 != null) time2.compareTo(time1) else 0
                        })
                    }
                    showPdfAdapter.notifyDataSetChanged()
                }

                getString(R.string.size) -> {
                    if (isAscending) {
                        mainList.sortWith(Comparator { o1, o2 ->
                            val size1 = o1.pdfRealSize
                            val size2 = o2.pdfRealSize
                            if (size1 != null && size2 != null) size1.compareTo(size2) else 0
                        })
                    } else {
                        mainList.sortWith(Comparator { o1, o2 ->
                            val size1 = o1.pdfRealSize
                            val size2 = o2.pdfRealSize
                            if (size1 != null && size2 != null) size2.compareTo(size1) else 0
                        })
                    }


                    showPdfAdapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps a string for EditText.text, which takes an Editable.
     */
    private fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)


    override fun onClick(view: View?) {
        when (view?.id) {
            // Sort logs the tap, hides the soft keyboard for this fragment's window, then opens
            // the sort dialog.
            R.id.ivSort -> {
                TrackingManager.logEventButtonClick("icon_sort", AppPreferences.getInstance().nameScreen)
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireView().windowToken, 0)
                openSortDialog()
            }

            // When there is no activity, or the system says a rationale should be shown,
            // checkPermission runs. Otherwise the app's system settings page opens through the
            // activity with request code 1212, so any result goes to the activity rather than to
            // this fragment.
            R.id.tvGivePermission -> if (activity == null || ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                checkPermission()
            } else {
                context?.let {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", it.packageName, null)
                    activity?.startActivityForResult(intent, 1212)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate and unregistering in onDestroy keeps this fragment on the event
        // bus for its whole lifetime, including times when its view does not exist.
        viewModel = ViewModelProvider(requireActivity())[FavoriteViewModel::class.java]
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemCountEvent(intent: Intent) {
        // DELETE and DELETE_DOC differ only in the extra that holds the path. Each drops the path
        // from the shared and local lists, redraws when a row was removed, and refreshes the sort
        // icon, count label and empty view.
        if ((intent.action == "DELETE")) {
            val path = intent.getStringExtra("path")
            AppUtils.removeByPath(path, DocumentIndex.allDocuments)
            if (AppUtils.removeByPath(path, mainList) != -1) {
                showPdfAdapter.notifyDataSetChanged()
            }
            if (mainList.isEmpty()) {
                binding.ivSort.visibility = View.INVISIBLE
            } else {
                binding.ivSort.visibility = View.VISIBLE
            }
            binding.tvDocument.text = "${mainList.size} ${getString(R.string.documents)}"
            setVisibilityOfEmptyView()
        }
        if ((intent.action == "DELETE_DOC")) {

            val path = intent.getStringExtra("path_doc")
            AppUtils.removeByPath(path, DocumentIndex.allDocuments)
            if (AppUtils.removeByPath(path, mainList) != -1) {
                showPdfAdapter.notifyDataSetChanged()
            }
            if (mainList.isEmpty()) {
                binding.ivSort.visibility = View.INVISIBLE
            } else {
                binding.ivSort.visibility = View.VISIBLE
            }
            binding.tvDocument.text = "${mainList.size} ${getString(R.string.documents)}"
            setVisibilityOfEmptyView()
        }
        // Renames are applied only on the "ALL" tab. The row is found by its old path, given the
        // new name, and its path is rebuilt in the same directory with the name used as the whole
        // file part. The list is then re-sorted.
        if ((intent.action == "RENAME") && type == "ALL") {
            val name = intent.getStringExtra("changeRenameName")
            val path = intent.getStringExtra("changeRenamePath")
            val pos = intent.getIntExtra("changeRenamePos", 0)
            val position = AppUtils.renameListData(path, mainList)
            val parent = File(mainList[position].absPath.toString()).parentFile
            val dir = parent?.absolutePath
            mainList[position].pdfName = name
            mainList[position].absPath = File("$dir/$name").toString()
            sortingData()
        }

        // Sets the favourite flag on the first row whose path equals checkFavPath and redraws only
        // that row; no match changes nothing.
        if ((intent.action == "FAVORITE")) {
            val fav = intent.getBooleanExtra("checkFav", false)
            val pos = intent.getStringExtra("checkFavPath")
            var i = -1
            for (pdfList in mainList) {
                if (pdfList.absPath == pos) {
                    i = mainList.indexOf(pdfList)
                    break
                }
            }
            if (i != -1) {
                mainList[i].isFav = fav
                showPdfAdapter.notifyItemChanged(i)
            }
        }
        if (null != intent.action) {
            // PERMISSION_RESULT only re-checks whether the permission prompt should show.
            if (intent.action == "PERMISSION_RESULT") {
                isPermissionGiven()
            }
        }
        // SORTED_TYPE re-sorts with the keys held in the fields, then refreshes the count label.
        if (intent.action == "SORTED_TYPE") {
            sortingData()
            binding.tvDocument.text = "${mainList.size} ${getString(R.string.documents)}"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first, because clickListener and both observers use the views and the
        // adapter it sets up.
        initView()
        clickListener()
        isPermissionGiven()
        // Both observers are tied to the view's lifecycle, so they are removed when the view is
        // destroyed and added again with the new view.
        viewModel.homeQuery.observe(viewLifecycleOwner) {
            Log.d(TAG, "TextttttHH:::: $it")
            // Non-empty text hides the header row and filters by the trimmed query; clearing the
            // text shows the header and rebuilds the full list.
            if (!AppUtils.isBlank(it)) {
                llTopView!!.visibility = View.GONE
                searchListData(it.toString().trim { it <= ' ' })
            } else {
                llTopView!!.visibility = View.VISIBLE
                setEmptyData()
            }
        }
        viewModel.checkedLiveData.observe(viewLifecycleOwner) {
            try {
                if (!AppUtils.isBlank(it)) {
                    // Splits the "state + path" message: "true + /docs/a.pdf" gives "true " and "
                    // /docs/a.pdf", which checkFavData trims later.
                    val fav = it!!.split("+", limit = 2).toTypedArray()
                    val fav1 = fav[0]
                    val pdfName = fav[1]
                    if (type == "ALL") {
                        checkFavData(fav1, pdfName)
                    } else {
                        // Other tabs act only when the path's extension maps to their own type, so
                        // toggling a favourite on a pdf leaves the WORD tab alone.
                        if (extensionToType(pdfName) == type) {
                            checkFavData(fav1, pdfName)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

    }
}
