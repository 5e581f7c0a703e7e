/*
 * Hosts the app's home screen: a drawer, a bottom navigation bar, a search bar and a ViewPager of
 * seven document-type tabs, all showing the shared [documents] list. setupViews wires the views
 * and listeners, and the lifecycle methods keep the list current. syncDocuments starts one
 * cancellable refresh job at a time, and a MediaStore content observer is registered only between
 * onStart and onStop. Request codes and permission results drive the welcome/loading header, the
 * ad banner and the notification prompt. The activity also implements ToolsNavigator, so tool
 * screens can open the picker, the scanner or a conversion through it.
 */
package com.synedor.documentreader.wordoffice

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.view.menu.MenuBuilder
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity
import com.pelnobex.pdf.info.widget.DialogClickListener
import com.pelnobex.pdf.info.wrapper.FrameInsetListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.sysafen.ezteditor.feature.tools.ConversionRequest
import com.sysafen.ezteditor.feature.tools.ToolsNavigator

import app.browse.BaseViewModelActivity
import app.browse.ActivityContentObserver
import browse.DialogActionListener
import app.browse.FilePickCallback
import app.browse.HomeStateListener
import app.browse.MainMenuClickListener
import app.browse.MultiTask
import app.browse.PagerChangeListener
import app.browse.RatingChangeListener
import app.browse.RateDialogDismissListener
import app.browse.RefreshFilesCoroutine
import browse.SearchInsetListener
import app.back.BackPressHandler
import app.databinding.HomeBinding
import app.dispatch.CallbackDispatcher
import app.model.PdfList
import app.pdf.PdfPagerAdapter
import app.ui.host.MultiHostAdapter
import app.recent.ui.FileListFragment
import app.ui.listeners.SearchTextWatcher
import app.analytics2.AnalyticsLogger
import app.files2.AppUtils
import ads2.ActivityTracker
import ads2.AdBannerHelper
import ads2.AdCache
import document.scanner.util.ScannerUtils
import favorites.FavoriteViewModel
import session.AppSession
import network.Connectivity
import codec.DocumentIdCodec
import theme.ThemeUtils
import app.widget.ViewDragUtils
import app.pdfdialog.SetAsDefaultDialog
import events.DocumentChangeEvent
import app.pages.PanelHandle

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.synedor.documentreader.wordoffice.office.OfficeRewardedAccess
import com.sysafen.ezteditor.core.common.RewardedAccessOwner
import java.io.File
import java.util.Calendar

class MainActivity : BaseViewModelActivity<HomeBinding, FavoriteViewModel>(),
    View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    PanelHandle,
    ToolsNavigator,
    RewardedAccessOwner by OfficeRewardedAccess {

    /**
     * Built in setupViews over [documents], so the pager tabs and this activity share one list
     * instance.
     */
    private lateinit var tabViewPagerAdapter: PdfPagerAdapter
    private lateinit var bottomNav: BottomNavigationView
    lateinit var viewPager: ViewPager
    /**
     * Dismissed and cleared in onDestroy together with [rateDialog].
     */
    var dialog: Dialog? = null
    /**
     * True from the moment syncDocuments launches a job until that same job completes; onResume
     * reads it so it does not start a second unforced refresh while one is still running.
     */
    private var syncPending = false
    /**
     * Holds only the most recent refresh job; each new sync cancels the previous one before
     * replacing it.
     */
    private var syncJob: Job? = null
    /**
     * Guards registerContentObserver and unregisterContentObserver so that each runs at most once
     * per start/stop cycle.
     */
    private var observerRegistered = false
    /**
     * Read and then reset to false by the next onResume, which then skips the screen-name update,
     * hides the loading header if permission is now granted, and forces a refresh.
     */
    @JvmField var returningFromSettings = false

    /**
     * Set to 1 by the drawer's rate item and to 2 by the back press that asks for a rating; the
     * exit dialog keeps the app open on 1.
     */
    @JvmField var currentTab = 0

    /**
     * Despite its name, this tracks the started state: onStart sets it to true and onStop sets it
     * to false. It is volatile so other threads read the latest value.
     */
    @Volatile
    var resumed = false

    /**
     * Registered when the activity is constructed, because the Activity Result API needs launchers
     * registered before the activity is started; FilePickCallback mode 1 handles the picked
     * document.
     */
    val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument(), ActivityResultCallback(FilePickCallback(this, 1)::onActivityResult)
    )

    /**
     * The camera permission result goes to FilePickCallback mode 2; openScanner launches this only
     * when CAMERA is not yet granted.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), ActivityResultCallback(FilePickCallback(this, 2)::onActivityResult)
    )

    /**
     * Its callbacks run on the main looper. It is attached to the external MediaStore files URI
     * only while the activity is started and storage permission is held.
     */
    private val mediaObserver = ActivityContentObserver(
        this, Handler(Looper.getMainLooper())
    )

    /**
     * Registering the back callback with this activity as lifecycle owner ties it to the
     * activity's lifecycle.
     */
    override fun setupViews() {
        onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 3))

        // Checking first keeps a repeated setup from registering the same subscriber with EventBus
        // twice.
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }

        // Window, inset and cutout setup runs in a try block, so a failure here only prints a
        // stack trace and the rest of setup still runs.
        try {
            ScannerUtils.setupInsets(this, null, binding.mainContainer)

            // Cutout mode is ALWAYS on API 30 and above, and SHORT_EDGES on API 28 and 29; below
            // 28 it is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes = window.attributes.apply {
                    layoutInDisplayCutoutMode =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        } else {
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        }
                }
            }

            // Converts 64dp to pixels for SearchInsetListener. For example, at density 2.75 this
            // is 176 px.
            val searchHeight = (64 * resources.displayMetrics.density).toInt()
            ViewCompat.setOnApplyWindowInsetsListener(
                binding.searchBinding.root, SearchInsetListener(searchHeight)
            )

            binding.searchBinding.root.requestApplyInsets()
            applySystemBarStyle()

            ViewCompat.setOnApplyWindowInsetsListener(
                binding.leftFrame,
                FrameInsetListener(1, binding.leftFrame)
            )
            window.setBackgroundDrawableResource(R.color.bgCommon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        App.logEvent("MainActivity")

        viewPager = findViewById(R.id.viewPager)

        // Runs before the pager is built, so the loading header already matches the storage
        // permission state.
        setupWelcomeScreen()

        val bundle = Bundle()

        updateAdVisibility()

        bottomNav = findViewById(R.id.bottomNav)
        binding.searchBinding.ivDrawerMenu.imageTintList = getColorStateList(R.color.black)
        binding.subtitleView.text = "${getString(R.string._v_)} 1.7.8"

        // This status bar color is overwritten further down by home_surface.
        window.statusBarColor = getColor(R.color.bgCommon)

        val navView = findViewById<NavigationView>(R.id.nav_view)
        navView.setNavigationItemSelectedListener(this)

        val headerView = navView.getHeaderView(0)
        val btnClose = headerView.findViewById<View>(R.id.ivDrawerClose)
        btnClose.setOnClickListener(MainMenuClickListener(this, 0))

        // The header is 72dp tall with a 12dp bottom margin; at density 3.0 these become 216 px
        // and 36 px, which MultiTask receives when insets are applied.
        val headerHeightPx = (72 * resources.displayMetrics.density).toInt()
        val headerMarginBottomPx = (12 * resources.displayMetrics.density).toInt()
        ViewCompat.setOnApplyWindowInsetsListener(
            navView,
            MultiTask(
                headerView, headerMarginBottomPx, headerHeightPx
            )
        )
        navView.requestApplyInsets()

        // Puts the navigation view above sibling views in the drawer, so it draws and receives
        // touches on top of them.
        navView.bringToFront()
        binding.searchBinding.etSearchDoc.addTextChangedListener(SearchTextWatcher(this, 2))

        // The same bundle is passed to the bottom-nav dispatcher for every selection.
        bottomNav.setOnItemSelectedListener(
            CallbackDispatcher(
                9, this, bundle
            )
        )
        try {
            // Tabs are added in order All, PDF, Word, Ebook, Excel, PPT, TXT, and that order must
            // match the index mapping in createTabFragment. If anything fails while building the
            // pager, the error is caught and ignored.
            tabViewPagerAdapter = PdfPagerAdapter(supportFragmentManager, documents)
            tabViewPagerAdapter.addFragment(createTabFragment(0), getString(R.string.all))
            tabViewPagerAdapter.addFragment(createTabFragment(1), getString(R.string.pdf))
            tabViewPagerAdapter.addFragment(createTabFragment(2), getString(R.string.word))
            tabViewPagerAdapter.addFragment(createTabFragment(3), getString(R.string.ebook))
            tabViewPagerAdapter.addFragment(createTabFragment(4), getString(R.string.excel))
            tabViewPagerAdapter.addFragment(createTabFragment(5), getString(R.string.ppt))
            tabViewPagerAdapter.addFragment(createTabFragment(6), getString(R.string.txt))

            viewPager.adapter = tabViewPagerAdapter
            val tabLayout = binding.tabLayout
            tabLayout.setupWithViewPager(viewPager)
            // Posted after the adapter is attached, so any subscribers that react to the sort
            // event can work on the tabs that now exist.
            EventBus.getDefault().post(Intent("SORTED_TYPE"))
        } catch (_: Exception) {
        }
        binding.searchBinding.ivSearch.setOnClickListener(this)
        binding.searchBinding.ivCancelSearch.setOnClickListener(this)
        binding.searchBinding.ivDrawerMenu.setOnClickListener(this)
        binding.searchBinding.ivPremium.setOnClickListener(this)

        // This is the status bar color that stays in effect after setup.
        window.statusBarColor = getColor(R.color.home_surface)

        binding.tabLayout.addOnTabSelectedListener(HomeStateListener(this, 0))
        AdBannerHelper.loadBanner(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

        binding.tabButton.setOnClickListener(MainMenuClickListener(this, 3))
        binding.cardView.setOnClickListener(MainMenuClickListener(this, 4))
        offerSetAsDefault()

        // Home-screen stats are logged here only if storage permission is already granted;
        // otherwise the permission result paths log them.
        val app = AppUtils

        if (app.checkStoragePermission(this)) {
            trackHomeScreenStats()
        }
        viewPager.addOnPageChangeListener(PagerChangeListener(this, 0))
        // Keeps one page on each side of the current tab alive, so switching to a neighbouring tab
        // does not rebuild its fragment.
        viewPager.offscreenPageLimit = 1
        binding.refreshLayout.setOnRefreshListener(FilePickCallback(this, 0))

        // On API 33 and above, the connectivity check waits until notification permission is
        // granted; on older versions it always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Connectivity.checkConnectivity(this)
            }
        } else {
            Connectivity.checkConnectivity(this)
        }
    }

    override val layoutId: Int get() = R.layout.activity_main

    override val viewModelClass: Class<FavoriteViewModel> get() =
        FavoriteViewModel::class.java

    /**
     * Does nothing below API 33 or when notifications are already granted. Otherwise it logs the
     * prompt with the current screen name and requests permission with code 121, whose result
     * onRequestPermissionsResult handles.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            App.logEvent("check_notification")

            val previousScreen = AppSession.prefs().nameScreen
            AnalyticsLogger.logEvent(
                bundleOf("element_name" to "dialog_allow_noti", "screen_name" to previousScreen),
                "element_show"
            )

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 121)
        }
    }

    /**
     * With storage permission it just hides the loading header. Without it, it shows the header,
     * records the switch to the welcome screen and wires the header's two buttons.
     */
    fun setupWelcomeScreen() {
        val appUtils = AppUtils

        if (appUtils.checkStoragePermission(this)) {
            setLoadingVisible(false)
            return
        }

        setLoadingVisible(true)

        val prevScreen = AppSession.prefs().nameScreen
        val startTime = AppSession.prefs().screenChangeTime
        val elapsed = System.currentTimeMillis() - startTime
        // A stored screenChangeTime of -1 means no start time was recorded, so the previous
        // screen's duration is logged as 0. For example, a start of 10 000 and a current time of
        // 13 500 give 3 500 ms.
        val duration = if (startTime == -1L) 0L else elapsed
        // Looks up a duration stored for the previous screen in eventMap and falls back to 0 when
        // there is no entry or the value is not a Long.
        val durationCondition = AnalyticsLogger.eventMap[prevScreen] as Long? ?: 0L
        AppSession.prefs().nameScreen = "welcome_to_all_document"
        AnalyticsLogger.logScreenGo(
            screenName = "welcome_to_all_document",
            prevScreen = prevScreen,
            adDuration = durationCondition,
            prevScreenDuration = duration
        )

        binding.actionButton.setOnClickListener(MainMenuClickListener(this@MainActivity, 1))

        binding.titleView.setOnClickListener(MainMenuClickListener(this@MainActivity, 2))
    }

    fun closeDrawer() {
        binding.drawerLayout.closeDrawer(GravityCompat.START, true)
    }

    /**
     * Maps indices 0 to 6 to the TYPE argument that FileListFragment reads. An index outside that
     * range returns a fragment with no arguments. Each valid index also clears the search field,
     * so building the tabs starts with an empty query.
     */
    fun createTabFragment(index: Int): FileListFragment {
        val fragment = FileListFragment()
        val args = Bundle()

        when (index) {
            0 -> {
                args.putString("TYPE", "ALL")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

            1 -> {
                args.putString("TYPE", "PDF")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

            2 -> {
                args.putString("TYPE", "WORD")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

            3 -> {
                args.putString("TYPE", "EBOOK")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

            4 -> {
                args.putString("TYPE", "EXCEL")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

            5 -> {
                args.putString("TYPE", "PPT")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

            6 -> {
                args.putString("TYPE", "TXT")
                fragment.arguments = args
                binding.searchBinding.etSearchDoc.text.clear()
            }

        }

        return fragment
    }

    /**
     * Dark mode gives dark system-bar icons and light mode gives light ones. The bars are then
     * hidden and come back only briefly on a swipe. onResume and onWindowFocusChanged call this
     * again so the hidden state is restored.
     */
    private fun applySystemBarStyle() {
        DocumentIdCodec.setEdgeToEdge(window, false)
        val isLight = !ThemeUtils.isDarkMode(this)
        ScannerUtils.setSystemBarsLight(this, isLight)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = isLight
            isAppearanceLightNavigationBars = isLight
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun openImageToPdf() {
        val intent = Intent(this, ImageToPDFActivity::class.java)
        intent.putExtra("ActivityAction", "FileSearch")
        startActivity(intent)
    }

    /**
     * Handles legacy request codes. Codes 2453 and 1212 refresh the list, and 2453, 147 (on
     * RESULT_OK) and 1212 end by asking for notification permission. Code 245 only updates the
     * stats and the header, with no refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only when permission is now granted does this code hide the header and force a refresh.
        // The notification prompt follows either way.
        if (requestCode == 2453) {
            if (AppUtils.checkStoragePermission(this@MainActivity)) {
                trackHomeScreenStats()
                setLoadingVisible(false)

                syncDocuments(force = true)
            }

            requestNotificationPermission()
        }

        if ((requestCode == 245 && AppUtils.checkStoragePermission(this@MainActivity))) {
            trackHomeScreenStats()
            setLoadingVisible(false)
        }

        if (requestCode == 147 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // TYPE 1 removes one entry by index; an index of -1 or one past the end leaves the
                // list unchanged.
                if (data.getIntExtra("TYPE", 0) == 1) {
                    val positionToDelete = data.getIntExtra("deletedItem", -1)
                    if (positionToDelete >= 0 && positionToDelete < documents.size) {

                        documents.removeAt(positionToDelete)
                    }
                } else if (data.getIntExtra("TYPE", 0) == 2) {
                    val documentToRename = documents.getOrNull(data.getIntExtra("renameDocPos", -1))
                    val newName = data.getStringExtra("renameDoc")

                    if (documentToRename != null && newName != null && newName.isNotBlank()) {
                        documentToRename.pdfName = newName

                        val originalFile = File(documentToRename.absPath ?: "")
                        val parentDir = originalFile.parentFile
                        if (parentDir != null) {
                            val renamedFile = File(parentDir, newName)
                            documentToRename.absPath = renamedFile.absolutePath
                        }
                    }

                } else {
                    syncDocuments(force = true)

                    EventBus.getDefault().post(Intent("SORTED_TYPE"))
                }
            }

            requestNotificationPermission()
        }

        if (requestCode == 1212) {
            EventBus.getDefault().post(Intent("PERMISSION_RESULT"))

            syncDocuments(force = true)

            requestNotificationPermission()
        }
    }

    /**
     * Search mode hides the title, the premium icon and the tab button, shows the edit field and
     * asks for the soft keyboard. Cancel reverses this and clears the query.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ivSearch -> {
                AnalyticsLogger.logButtonClick(
                    buttonName = "search_file",
                    screenName = AppSession.prefs().nameScreen
                )
                binding.searchBinding.ivSearch.visibility = View.GONE
                binding.searchBinding.ivCancelSearch.visibility = View.VISIBLE
                binding.searchBinding.tvPdfReader.visibility = View.GONE
                binding.searchBinding.lnlSearch.visibility = View.INVISIBLE
                binding.searchBinding.etSearchDoc.visibility = View.VISIBLE
                binding.searchBinding.etSearchDoc.isFocusableInTouchMode = true
                binding.searchBinding.etSearchDoc.clearFocus()
                binding.searchBinding.etSearchDoc.requestFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT, 0
                )

                binding.searchBinding.ivPremium.visibility = View.INVISIBLE
                binding.tabButton.visibility = View.GONE
            }

            R.id.ivCancelSearch -> {
                binding.searchBinding.ivSearch.visibility = View.VISIBLE
                binding.searchBinding.ivCancelSearch.visibility = View.GONE
                binding.searchBinding.etSearchDoc.text.clear()
                AppUtils.hideKeyboard(binding.searchBinding.etSearchDoc)
                binding.searchBinding.tvPdfReader.visibility = View.VISIBLE
                binding.searchBinding.lnlSearch.visibility = View.VISIBLE
                binding.searchBinding.ivPremium.visibility = View.VISIBLE
                binding.searchBinding.etSearchDoc.visibility = View.GONE
                // The tab button comes back only on the home tab, and only if the loading header
                // is hidden, which matches the rule in setLoadingVisible.
                if (binding.bottomNav.selectedItemId == R.id.homeFragment) {
                    binding.tabButton.visibility =
                        if (binding.headerLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }

            }

            R.id.ivPremium -> {
                AnalyticsLogger.logIapShow("home_premium")
                startActivity(
                    Intent(
                        this, PremiumV3Activity::class.java
                    ).putExtra("placement", "home_premium")
                )
            }

            // On the home tab this opens the drawer; on any other tab it first switches back to
            // home.
            R.id.ivDrawerMenu -> {
                val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNav)
                if (bottomNav.selectedItemId == R.id.homeFragment) {

                    binding.drawerLayout.openDrawer(GravityCompat.START, true)
                } else {
                    bottomNav.selectedItemId = R.id.homeFragment
                }
            }

        }
    }

    /** Drawer items are handled by MultiHostAdapter, which holds the drawer menu's actions. */
    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        MultiHostAdapter(this).onMenuItemSelected(
            findViewById<NavigationView>(R.id.nav_view).menu as MenuBuilder, item
        )

    /**
     * Delivered on the main thread. The 350 ms delay means rapid change events cancel one another
     * and end in a single refresh, and no spinner appears right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDocumentFileChanged(event: DocumentChangeEvent) {
        syncDocuments(delayMillis = 350L, force = true)
    }

    /**
     * The skip flag is set before the system picker opens, and every MIME type is accepted.
     */
    override fun openFilesFromTools() {
        ActivityTracker.skipNextStart = true
        filePickerLauncher.launch(arrayOf("*/*"))
    }

    override fun openImagesToPdfFromTools() {
        openImageToPdf()
    }

    override fun openScannerFromTools() {
        openScanner()
    }

    override fun openAccountFromTools() {
        binding.bottomNav.selectedItemId = R.id.homeFragment
    }

    override fun openRecentFromTools() {
        binding.bottomNav.selectedItemId = R.id.recentFragment
    }

    override fun openHomeFromTools() {
        binding.bottomNav.selectedItemId = R.id.homeFragment
    }

    /**
     * Every conversion entry point below goes through startConversion, which passes the request
     * unchanged to EztOfficeActivity.build.
     */
    override fun openPdfDocumentConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openPdfSheetConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openPdfSlidesConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openOfficePdfConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openLegacyConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openOdfConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openHancomConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openSearchablePdfConversion(request: ConversionRequest) {
        startConversion(request)
    }

    override fun openBatchConversion(request: ConversionRequest) {
        startConversion(request)
    }

    /**
     * Opens the scanner straight away if CAMERA is granted; otherwise it asks for the permission
     * through permissionLauncher.
     */
    fun openScanner() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startActivity(Intent(this, ScannerActivity::class.java))
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startConversion(request: ConversionRequest) {
        startActivity(
            EztOfficeActivity.build(this, request)
        )
    }

    /**
     * Cancels the refresh job and dismisses both dialogs before super. AdCache is torn down only
     * when the activity is really finishing, not when it is recreated. EventBus unregistration
     * runs after super inside a try block.
     */
    override fun onDestroy() {
        syncJob?.cancel()
        dialog?.dismiss()
        dialog = null
        rateDialog?.dismiss()
        rateDialog = null
        if (isFinishing) AdCache.destroyAll()
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, deviceId: Int) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId)
        Calendar.getInstance().timeInMillis
        // Code 1 posts PERMISSION_RESULT in every case. When granted it hides the loading header
        // and refreshes; when denied it empties [documents]; an empty grant array does neither.
        // Code 121 is the notification request from requestNotificationPermission.
        when (requestCode) {
            1 -> {

                EventBus.getDefault().post(Intent("PERMISSION_RESULT"))
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackHomeScreenStats()
                    setLoadingVisible(false)
                    syncDocuments(force = true)
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    documents.clear()
                }
                requestNotificationPermission()
            }

            121 -> {
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Connectivity.checkConnectivity(this)

                    App.logEvent("notification_ok")
                } else {
                    App.logEvent("notification_no")
                }
            }

        }
    }

    /**
     * Re-applies the bar style and ad state, decides the analytics screen name, refreshes the
     * document list, and may show the premium screen or the notification prompt based on a stored
     * launch count.
     */
    override fun onResume() {
        super.onResume()
        applySystemBarStyle()
        updateAdVisibility()
        // The loading header is hidden here for the case where permission was granted while the
        // activity was in the background.
        if (hasStoragePermission() && binding.headerLayout.visibility == View.VISIBLE) {
            setLoadingVisible(false)
        }
        val wasReturningFromSettings = returningFromSettings
        if (!wasReturningFromSettings) {
            // The analytics screen name follows the selected bottom-nav item, and anything other
            // than favorite or recent counts as home.
            AppSession.prefs().nameScreen =
                when (binding.bottomNav.selectedItemId) {
                    R.id.favoriteFragment -> "favorite"
                    R.id.recentFragment -> "recent"
                    else -> "home"
                }
        } else {
            returningFromSettings = false
            if (hasStoragePermission()) {
                setLoadingVisible(false)
                requestNotificationPermission()
            }
        }

        // A "converted" flag set elsewhere forces one refresh and is then cleared, so the next
        // resume does not force another.
        val preferences = getSharedPreferences("pref_app", MODE_PRIVATE)
        val converted = preferences.getBoolean(
            "converted", false
        )
        val refreshAfterConversion = converted || wasReturningFromSettings
        if (converted) {
            ViewDragUtils.savePreferenceBoolean(
                App.instance, "converted", false
            )
        }
        if (hasStoragePermission()) {
            // A refresh that is still running is left alone unless this resume needs a forced one;
            // in that case only the spinner is stopped.
            if (syncPending && !refreshAfterConversion) {
                binding.refreshLayout.isRefreshing = false
            } else {
                syncDocuments(force = refreshAfterConversion)
            }
            Connectivity.checkConnectivity(this)
        }

        // Premium screen is offered every 6th launch up to 18, then every 15th
        val sharedPreference = getSharedPreferences("pref_app", MODE_PRIVATE)
        // For example, with a stored count of 12 and Premium not 1, the premium screen opens and
        // 13 is saved. Here, count is written back only after that screen opens.
        val count = sharedPreference.getInt(
            "count", 1
        )
        if (count <= 18) {

            if (count % 6 == 0) {
                val sharedPref = getSharedPreferences(
                    getString(R.string.app_name), MODE_PRIVATE
                )
                val editor = sharedPref.edit()
                val existingValue = sharedPref.getInt("Premium", 0)
                if (existingValue != 1) {
                    AnalyticsLogger.logIapShow("openingfile")
                    startActivity(
                        Intent(
                            this, PremiumV3Activity::class.java
                        ).putExtra("placement", "openingfile")
                    )

                    val sharedPreferences: SharedPreferences =
                        getSharedPreferences("pref_app", MODE_PRIVATE)
                    val editor1: SharedPreferences.Editor = sharedPreferences.edit()
                    editor1.putInt(
                        "count", count + 1
                    )
                    editor1.apply()
                }
            }
        } else {
            // Past 18, only multiples of 15 qualify; for example, 30 shows the screen and saves
            // 31.
            if (count % 15 == 0) {
                val sharedPref = getSharedPreferences(
                    getString(R.string.app_name), MODE_PRIVATE
                )
                val editor = sharedPref.edit()
                val existingValue = sharedPref.getInt("Premium", 0)

                if (existingValue != 1) {

                    AnalyticsLogger.logIapShow("openingfile")
                    startActivity(
                        Intent(
                            this, PremiumV3Activity::class.java
                        ).putExtra("placement", "openingfile")
                    )

                    val sharedPreferences: SharedPreferences =
                        getSharedPreferences("pref_app", MODE_PRIVATE)
                    val editor1: SharedPreferences.Editor = sharedPreferences.edit()
                    editor1.putInt(
                        "count", count + 1
                    )
                    editor1.apply()
                }
            }
        }

        // The notification prompt is tied to counts divisible by 3 and happens at most once while
        // App.appReady stays false.
        if (count % 3 == 0 && !App.appReady) {
            App.appReady = true

            requestNotificationPermission()
        }
    }

    /**
     * The observer is attached only when storage permission is held, and runCatching means a
     * failed registration leaves observerRegistered false, so the next onStart tries again.
     */
    override fun onStart() {
        super.onStart()
        resumed = true
        if (!observerRegistered && hasStoragePermission()) {
            runCatching {
                contentResolver.registerContentObserver(
                    MediaStore.Files.getContentUri("external"), true, mediaObserver
                )
                observerRegistered = true
            }
        }
    }

    /**
     * Cancels any refresh and clears syncPending and the spinner, so onResume does not see a stale
     * pending state. The observer is then detached and the flag reset even if unregistering
     * throws.
     */
    override fun onStop() {
        resumed = false
        syncJob?.cancel()
        syncPending = false
        binding.refreshLayout.isRefreshing = false
        if (observerRegistered) {
            runCatching {
                contentResolver.unregisterContentObserver(mediaObserver)
            }
            observerRegistered = false
        }
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            applySystemBarStyle()
        }
    }

    /**
     * Keeps one fragment per class in the container, using the class name as its tag, so if one
     * already exists it is reused and the passed instance is ignored. All other container
     * fragments are hidden and held at STARTED, and only the shown one may reach RESUMED. The
     * method returns early after the state is saved, so it never commits a transaction that would
     * fail.
     */
    fun showFragment(target: Fragment) {
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) return

        val tag = target.javaClass.name
        val existing = supportFragmentManager.findFragmentByTag(tag)
        val resolved = existing ?: target

        val tx = supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
        }

        supportFragmentManager.fragments
            .filter { it.id == R.id.container && it !== resolved }.forEach {
                tx.hide(it)
                tx.setMaxLifecycle(it, Lifecycle.State.STARTED)
            }

        if (existing == null) {
            tx.add(R.id.container, resolved, tag)
        } else {
            tx.show(resolved)
        }

        tx.setMaxLifecycle(resolved, Lifecycle.State.RESUMED)
        tx.commit()
    }

    /**
     * The rate dialog currently on screen, cleared in onDestroy; showRatingDialog does not open a
     * second one while this one is showing.
     */
    @JvmField var rateDialog: Dialog? = null
    fun showRatingDialog() {
        if (isFinishing || isDestroyed) return

        if (rateDialog?.isShowing == true) return

        val dialog = Dialog(this)
        rateDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_ratebar)

        val ratingBar = dialog.findViewById<MaterialRatingBar>(R.id.ratingBar)

        // The stored rating is a string in the "pdf_reader" preferences; when it is empty the bar
        // starts at 5.
        val mPrefs =
            getSharedPreferences("pdf_reader", Context.MODE_PRIVATE).getString(
                "pref_rate", ""
            )

        if (mPrefs!!.length > 0) {
            ratingBar.rating = mPrefs.toFloat()
        } else {
            ratingBar.rating = "5.0".toFloat()
        }

        val btn_RateUS = dialog.findViewById<ImageView>(R.id.ivRate)
        val btn_Feedback = dialog.findViewById<AppCompatButton>(R.id.btnFeedback)
        val btn_Cancel = dialog.findViewById<ImageView>(R.id.ivCancelRate)

        ratingBar.setOnRatingBarChangeListener(
            RatingChangeListener(
                btn_RateUS, btn_Feedback, this
            )
        )

        btn_Feedback.setOnClickListener(
            DialogClickListener(
                ratingBar, this, dialog, 3
            )
        )
        btn_Cancel.setOnClickListener(DialogActionListener(dialog, this, 1))
        dialog.setOnDismissListener(
            RateDialogDismissListener(
                this, dialog
            )
        )

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)

            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.CENTER)
        }
        dialog.show()
    }

    /**
     * Does nothing and stops the spinner without storage permission or while the activity is
     * finishing or destroyed. The force flag first asks AppUtils to reconcile the index. The
     * spinner shows immediately only when there is no delay.
     */
    fun syncDocuments(delayMillis: Long = 0L, force: Boolean = false) {
        if (!hasStoragePermission() || isFinishing || isDestroyed) {
            binding.refreshLayout.isRefreshing = false
            return
        }

        if (force) {
            AppUtils.requestIndexReconcile(App.instance)
        }
        if (delayMillis == 0L) {
            binding.refreshLayout.isRefreshing = true
        }
        // The previous job is cancelled before the new one is stored, so only the newest refresh
        // can write to [documents].
        syncJob?.cancel()
        val job = lifecycleScope.launch {
            RefreshFilesCoroutine(
                delayMillis = delayMillis, activity = this@MainActivity, forceSync = force
            ).run(this)
        }
        syncJob = job
        syncPending = true
        // Checking identity means a cancelled older job finishing late cannot clear syncPending
        // while a newer job is still running.
        job.invokeOnCompletion {
            if (syncJob === job) syncPending = false
        }
    }

    /**
     * Offers to make this app the default PDF reader when the splash saved the remote flag
     * "show_default_dialog" as "yes" (a confirmed choice comes back through HandleFileActivity's
     * "set_default" answer, which restarts home).
     */
    private fun offerSetAsDefault() {
        if (ViewDragUtils.getPreferenceString(this, "show_default_dialog") != "yes") return
        SetAsDefaultDialog().apply { arguments = bundleOf("is_set_pdf" to true) }.show(supportFragmentManager, "set_as_default")
    }

    /**
     * The tab button shows only when loading is hidden, the home tab is selected and search mode
     * is off.
     */
    fun setLoadingVisible(visible: Boolean) {
        binding.headerLayout.visibility = if (visible) View.VISIBLE else View.GONE
        updateAdVisibility()
        binding.tabButton.visibility =
            if (visible || binding.bottomNav.selectedItemId != R.id.homeFragment || binding.searchBinding.etSearchDoc.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * The banner is visible only while storage permission is missing, that is, while the welcome
     * screen can be shown.
     */
    private fun updateAdVisibility() {
        binding.adView.visibility = if (hasStoragePermission()) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmField
        var defaultTab: String = "home"

        /**
         * Logs a screen switch to "home", measuring the previous screen's time from
         * screenChangeTime, with -1 meaning 0. It is static so permission callbacks can call it
         * without an instance.
         */
        @JvmStatic fun trackHomeScreenStats() {
            val prevScreen = AppSession.prefs().nameScreen
            val startTime = AppSession.prefs().screenChangeTime
            val endTime = System.currentTimeMillis()

            val time_tblock = endTime - startTime
            var duration = 0L
            if (startTime != -1L) {
                duration = time_tblock
            }
            val durationCondition = AnalyticsLogger.eventMap[prevScreen] as Long? ?: 0L
            AppSession.prefs().nameScreen = "home"
            AnalyticsLogger.logScreenGo(
                screenName = AppSession.prefs().nameScreen,
                prevScreen = prevScreen,
                adDuration = durationCondition,
                prevScreenDuration = duration
            )
        }
    }

    /**
     * Shared by the pager adapter and every tab. onActivityResult removes and renames entries in
     * place, and a denied permission request clears it.
     */
    val documents = ArrayList<PdfList>()

    /** Set once the first file scan has filled [documents]. */
    var filesLoaded = false
}
