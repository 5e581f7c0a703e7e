/*
 * Routes calls from several unrelated callback interfaces through one class whose only state is
 * the target field, which each method casts to the type it works on: a dispatcher holding the main
 * activity for bottom-navigation taps, a File for the first archive volume, a StringBuilder for
 * HTML text, a TextEditController for range edits, and others. Tab selection rewrites the
 * activity's header, view pager and fragment container and logs screen changes. nextVolume derives
 * archive volume paths, and head and tail run in jsoup's depth-first traversal order to flatten
 * HTML into spaced text. An instance serves only the methods that match the object it was built
 * with; a target of another type fails that method's cast with a ClassCastException. The two
 * companion readers need no target.
 */
package app.navigation

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.protobuf.ReadWriteException
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import app.analytics2.AnalyticsLogger
import app.editor.TextEditController
import app.editor.actions.ReplaceRangeAction
import app.editor.FontRejectRevertCallback
import app.dispatch.CallbackDispatcher
import app.recent.ui.FavoriteFragment
import app.recent.ui.RecentFilesFragment
import session.AppSession
import app.text.CodePointUtils
import app.files2.AppUtils
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.sysafen.ezteditor.feature.tools.ToolsFragment
import androidx.appcompat.view.menu.MenuBuilder
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.internal.StringUtil
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeVisitor
import ua.c0_2
import ua.d0_2
import vv.u_2
import resource.m_2
import resource.p_2
import com.github.junrar.Archive
import com.github.junrar.volume.FileVolume
import com.github.junrar.volume.Volume
import java.io.File
import java.io.IOException
import java.io.Reader
import java.nio.CharBuffer

/**
 * One instance is built around one target, so each interface method here is usable only when the
 * target has the type that method casts to.
 */
class MainNavigationListener : u_2, r3.b_2, c0_2, x2.b_2, t6.a_2, NodeVisitor, MenuBuilder.Callback {
    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * Stores the group's overlay rather than the group itself.
     */
    constructor(group: ViewGroup) {
        target = group.overlay
    }

    /**
     * Leaves target null, so it must be assigned before any method that casts it is called.
     */
    constructor()

    /**
     * Starts from the object returned by uh.b_2.a(0, 0, 0, 0) and adds a single "noOutputDevice"
     * flag, which is true only when the table lookup for the device type yields 1.
     */
    fun buildViewState(view: View): JSONObject {
        var noOutputDevice = false
        val state = uh.b_2.a(0, 0, 0, 0)
        val uiModeManager = su.b_2.c
        // The mode-type test reduces to the type being 4; a missing manager or any other mode type
        // falls back to 2.
        val deviceType = if (uiModeManager != null && uiModeManager.currentModeType.let { it != 1 && it == 4 }) {
            t2.a_2.b
        } else {
            2
        }
        // The device type is mapped through y.f_2.f into the uh.a_2.a table; only entry 1 sets the
        // flag, and every other value leaves it false.
        when (uh.a_2.a[y.f_2.f(deviceType)]) {
            1 -> noOutputDevice = true
            else -> {}
        }
        // If put throws, the error is logged and the same object is returned without the key.
        try {
            state.put("noOutputDevice", noOutputDevice)
            return state
        } catch (e: JSONException) {
            Log.e("OMIDLIB", "Error with setting output device status", e)
            return state
        }
    }

    // Whitespace ends the name; '/' and '>' are pushed back and end it too.
    override fun b(ch: Char): Boolean {
        val marker = s3.a_2.a
        if (ch != '\t' && ch != '\n' && ch != '\r' && ch != ' ') {
            if (ch != '/' && ch != '>') {
                return true
            }
            // Pushing the delimiter back lets the next read start with it; a failed unread is
            // rethrown as ReadWriteException(18).
            try {
                (target as u3.f_2).d.unread(ch.code)
                return false
            } catch (e: IOException) {
                throw ReadWriteException(18)
            }
        }
        // Whitespace also ends the name but is consumed, not unread.
        return false
    }

    /**
     * Copies the seven fields a to g of the kf.c_2 target, in order, into a new p_2. The first
     * four are cast to b6.e_2, the next two to m_2 and the last to k6.a_2, so a field of any other
     * non-null type throws at once.
     */
    override fun c(): Any {
        val deps = target as kf.c_2
        return p_2(
            deps.a as b6.e_2,
            deps.b as b6.e_2,
            deps.c as b6.e_2,
            deps.d as b6.e_2,
            deps.e as m_2,
            deps.f as m_2,
            deps.g as k6.a_2
        )
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // The target is the bottom navigation's listener (CallbackDispatcher kind 9); with none,
        // nothing changes and false is returned.
        val selectedListener = target
        if (selectedListener != null) {
            val handler = selectedListener as CallbackDispatcher
            val mainActivity = handler.first as MainActivity
            val startArgs = handler.second as Bundle
            val startScreen = MainActivity.defaultTab

            // Each of the four tab ids returns false after setting MainActivity.defaultTab first,
            // and any other id returns true.
            return when (item.itemId) {
                // Home brings back the view pager and hides the container's fragments instead of
                // replacing them. It also logs through trackHomeScreenStats, not logScreenGo.
                R.id.homeFragment -> {
                    MainActivity.defaultTab = "home"
                    MainActivity.trackHomeScreenStats()
                    mainActivity.binding.searchBinding.tvPdfReader.text = mainActivity.getString(R.string.app_name)
                    AppUtils.hideKeyboard(mainActivity.binding.searchBinding.etSearchDoc)
                    mainActivity.binding.searchBinding.etSearchDoc.text.clear()

                    mainActivity.binding.tabLayout.visibility = View.VISIBLE
                    // The tab button is shown only while the header layout is not visible.
                    mainActivity.binding.tabButton.visibility = if (mainActivity.binding.headerLayout.visibility == View.VISIBLE)  View.GONE else View.VISIBLE
                    mainActivity.binding.searchBinding.tvPdfReader.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivSearch.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivDrawerMenu.visibility = View.VISIBLE

                    mainActivity.binding.searchBinding.etSearchDoc.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivCancelSearch.visibility = View.GONE
                    mainActivity.viewPager.visibility = View.VISIBLE
                    mainActivity.binding.fragmentContainer.visibility = View.GONE
                    // The commit runs only while the activity is alive and its state is not saved; otherwise
                    // the shown fragments stay as they are.
                    if (!mainActivity.isFinishing && !mainActivity.isDestroyed && !mainActivity.supportFragmentManager.isStateSaved) {
                        // Only fragments in R.id.container that are still visible are picked up,
                        // so a fragment that is already hidden is not hidden again.
                        val fragments = mainActivity.supportFragmentManager.fragments
                            .filter {
                                it.id == R.id.container && !it.isHidden
                            }
                        if (fragments.isNotEmpty()) {
                            // Each fragment is hidden and capped at STARTED in one
                            // reordering-allowed transaction. A resumed fragment drops back to
                            // STARTED while it stays in the manager with its state.
                            mainActivity.supportFragmentManager.commit {
                                setReorderingAllowed(true)
                                fragments.forEach {
                                    hide(it)
                                    setMaxLifecycle(it, Lifecycle.State.STARTED)
                                }
                            }
                        }
                    }
                    // Home gets the menu icon, while recent, favorite and tools all set the back
                    // icon.
                    mainActivity.binding.searchBinding.ivDrawerMenu.setImageDrawable(
                        ContextCompat.getDrawable(mainActivity, R.drawable.ic_home_menu_outline)
                    )
                    false
                }
                R.id.recentFragment -> {
                    MainActivity.defaultTab = "recent"
                    // The previous screen is read before setCurrentScreen below, so logScreenGo
                    // receives the old screen as its source and "recent" as its destination.
                    val startScreenValue = AppSession.getInstance().currentScreen()
                    val lastTime = AppSession.getInstance().screenStartTime
                    // A start time of -1 gives an interval of 0. Otherwise, a start at 10,000 ms
                    // with the clock at 12,500 ms gives 2,500.
                    val timeInterval =
                        if (lastTime == -1L) 0L else System.currentTimeMillis() - lastTime

                    // A missing or null entry for the previous screen counts as 0.
                    val startTimeValue = AnalyticsLogger.eventMap[startScreenValue] as Long? ?: 0L

                    AppSession.getInstance().setCurrentScreen("recent")

                    AnalyticsLogger.logScreenGo(
                        startScreenValue,
                        "recent",
                        startTimeValue,
                        timeInterval
                    )
                    mainActivity.binding.searchBinding.tvPdfReader.text =
                        mainActivity.getString(R.string.recent)
                    AppUtils.hideKeyboard(mainActivity.binding.searchBinding.etSearchDoc)
                    mainActivity.binding.searchBinding.etSearchDoc.text.clear()

                    mainActivity.binding.searchBinding.tvPdfReader.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivSearch.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivDrawerMenu.visibility = View.VISIBLE
                    mainActivity.binding.tabLayout.visibility = View.GONE
                    mainActivity.binding.tabButton.visibility = View.GONE
                    mainActivity.binding.searchBinding.etSearchDoc.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivCancelSearch.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivDrawerMenu.setImageDrawable(
                        ContextCompat.getDrawable(mainActivity, R.drawable.ic_home_back_outline)
                    )

                    mainActivity.viewPager.visibility = View.GONE
                    mainActivity.binding.fragmentContainer.visibility = View.VISIBLE

                    // A new fragment is built on every tap and receives the same Bundle object
                    // held by the dispatcher, not a copy made here.
                    val recentFragment = RecentFilesFragment().apply {
                        arguments = startArgs
                    }
                    mainActivity.showFragment(recentFragment)
                    false
                }
                // Follows the recent branch step for step, with "favorite" as the screen name and
                // title.
                R.id.favoriteFragment -> {
                    MainActivity.defaultTab = "favorite"
                    val startScreenValue = AppSession.getInstance().currentScreen()
                    val lastTime = AppSession.getInstance().screenStartTime
                    val timeInterval =
                        if (lastTime == -1L) 0L else System.currentTimeMillis() - lastTime

                    val startTimeValue = AnalyticsLogger.eventMap[startScreenValue] as Long? ?: 0L

                    AppSession.getInstance().setCurrentScreen("favorite")

                    AnalyticsLogger.logScreenGo(
                        startScreenValue,
                        "favorite",
                        startTimeValue,
                        timeInterval
                    )
                    mainActivity.binding.searchBinding.tvPdfReader.text =
                        mainActivity.getString(R.string.favorite)
                    AppUtils.hideKeyboard(mainActivity.binding.searchBinding.etSearchDoc)
                    mainActivity.binding.searchBinding.etSearchDoc.text.clear()

                    mainActivity.binding.searchBinding.tvPdfReader.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivSearch.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivDrawerMenu.visibility = View.VISIBLE
                    mainActivity.binding.tabLayout.visibility = View.GONE
                    mainActivity.binding.tabButton.visibility = View.GONE
                    mainActivity.binding.searchBinding.etSearchDoc.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivCancelSearch.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivDrawerMenu.setImageDrawable(
                        ContextCompat.getDrawable(mainActivity, R.drawable.ic_home_back_outline)
                    )

                    mainActivity.viewPager.visibility = View.GONE
                    mainActivity.binding.fragmentContainer.visibility = View.VISIBLE

                    val recentFragment = FavoriteFragment().apply {
                        arguments = startArgs
                    }
                    mainActivity.showFragment(recentFragment)
                    false
                }
                // Unlike the other tabs, tools logs nothing, leaves the session's current screen
                // unchanged, hides the search icon and gives its fragment no arguments.
                R.id.toolsFragment -> {
                    // Handle tools
                    MainActivity.defaultTab = "tools"

                    mainActivity.binding.searchBinding.tvPdfReader.text =
                        mainActivity.getString(R.string.tools)
                    AppUtils.hideKeyboard(mainActivity.binding.searchBinding.etSearchDoc)
                    mainActivity.binding.searchBinding.etSearchDoc.text.clear()

                    mainActivity.binding.searchBinding.tvPdfReader.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.ivSearch.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivDrawerMenu.visibility = View.VISIBLE
                    mainActivity.binding.searchBinding.etSearchDoc.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivCancelSearch.visibility = View.GONE
                    mainActivity.binding.searchBinding.ivDrawerMenu.setImageDrawable(
                        ContextCompat.getDrawable(mainActivity, R.drawable.ic_home_back_outline)
                    )
                    mainActivity.binding.tabLayout.visibility = View.GONE
                    mainActivity.binding.tabButton.visibility = View.GONE

                    mainActivity.viewPager.visibility = View.GONE
                    mainActivity.binding.fragmentContainer.visibility = View.VISIBLE

                    mainActivity.showFragment(ToolsFragment())
                    false
                }
                else -> true
            }
        }
        // With no target, nothing in the activity changes.
        return false
    }

    // Derives the file of the next archive volume from the path of the last one.
    fun nextVolume(archive: Archive, last: Volume?): Volume {
        if (last == null) {
            // A null last volume means the first volume is being requested, and that volume is the
            // File held in target.
            return FileVolume(archive, target as File)
        }
        // The main header's new-numbering flag (0x10), in an archive not of the old format,
        // selects counting the last run in the path; otherwise the extension is counted.
        val newNaming = archive.mainHeader.isNewNumbering && !archive.isOldFormat
        val absolutePath = (last as FileVolume).file.absolutePath
        var nextPath: String? = null
        if (newNaming) {
            // Finds the last run of digits in the whole path and increments it as a decimal
            // number. For example, "/d/a.part09.rar" becomes "/d/a.part10.rar".
            val length = absolutePath.length
            var digitEnd = length - 1
            // Skips trailing characters that are not digits; digitEnd stops on the last one that
            // passes, or at -1.
            while (digitEnd >= 0 && absolutePath[digitEnd] !in '0'..'9') {
                digitEnd--
            }
            val afterDigits = digitEnd + 1
            var digitStart = digitEnd - 1
            while (digitStart >= 0 && absolutePath[digitStart] in '0'..'9') {
                digitStart--
            }
            // A non-digit must come before the run; a path with no digits, or one whose digits
            // reach its first character, leaves nextPath null.
            if (digitStart >= 0) {
                val numberStart = digitStart + 1
                val builder = StringBuilder(length)
                builder.append(absolutePath, 0, numberStart)
                var index = digitEnd - numberStart
                val digits = CharArray(index + 1)
                absolutePath.toCharArray(digits, 0, numberStart, afterDigits)
                // Incrementing past '9' yields ':', which is reset to '0' and carried left. For
                // example, "99" becomes "00" with index -1, and the '1' appended below makes it
                // "100".
                while (index >= 0 && ++digits[index] == ':') {
                    digits[index] = '0'
                    index--
                }
                if (index < 0) {
                    builder.append('1')
                }
                nextPath = builder.append(digits).append(absolutePath, afterDigits, length).toString()
            }
        } else {
            val length = absolutePath.length
            // Applies only to a path ending in a three-character extension; any other path leaves
            // nextPath null.
            if (length > 4 && absolutePath[length - 4] == '.') {
                val builder = StringBuilder()
                val extensionStart = length - 3
                builder.append(absolutePath, 0, extensionStart)
                // All three extension characters are incremented as one number, including a
                // leading letter. For example, "r09" becomes "r10" and "r99" becomes "s00".
                if (absolutePath[length - 2] in '0'..'9' && absolutePath[length - 1] in '0'..'9') {
                    val digits = CharArray(3)
                    absolutePath.toCharArray(digits, 0, extensionStart, length)
                    var index = 2
                    while (++digits[index] == ':') {
                        digits[index] = '0'
                        index--
                    }
                    builder.append(digits)
                } else {
                    // An extension whose last two characters are not digits starts the count, so
                    // "name.rar" gives "name.r00".
                    builder.append("r00")
                }
                nextPath = builder.toString()
            }
        }
        val file = File(nextPath)
        return FileVolume(archive, file)
    }

    // After a block element, separates the collected text from what follows.
    override fun tail(node: Node, depth: Int) {
        // This must be the same builder that head appends to, since both methods read its last
        // character to avoid doubled spaces.
        val accum = target as StringBuilder
        if (node is Element) {
            val next = node.nextSibling()
            if (!node.isBlock) {
                return
            }
            // The space goes in only before a TextNode or a non-block Element. A following block
            // gets its space from head, and null or any other node gets none.
            if (next !is TextNode) {
                if (next !is Element) {
                    return
                }
                if (next.isBlock) {
                    return
                }
            }
            // If accum already ends in a space, the space is skipped, as in head.
            if (!accum.endsWith(' ')) {
                accum.append(' ')
            }
        }
    }

    /**
     * Converts both bounds to code-point counts within text. When an editable active block exists,
     * it queues a ReplaceRangeAction named "replaceActiveRange" on the controller's task queue;
     * otherwise the call does nothing.
     */
    fun replaceRange(start: Int, end: Int, text: String?, codes: String?) {
        val controller = target as TextEditController
        // Both offsets are measured over the text argument, not over the controller's buffer.
        val startOffset = TextEditController.codePointCountUpTo(start, text)
        val endOffset = TextEditController.codePointCountUpTo(end, text)
        val state = controller.editState
        val range = state.activeBlock
        if (range != null && range.isEditable()) {
            // A null or empty codes string passes an empty array, not null.
            val codePoints = if (codes != null && codes.isNotEmpty()) CodePointUtils.toCodePoints(codes) else IntArray(0)
            // The position and the buffer's content are captured at call time, before the queued
            // action runs. The content goes to the callback together with the range.
            val revision = state.textPosition
            val content = state.textBuffer.toString()
            // The action and the callback hold this same one-element array, so a result stored by
            // one is visible to the other.
            val result = arrayOf<String?>(null)
            val dispatcher = controller.taskQueue
            val action = ReplaceRangeAction()
            action.range = range
            action.start = startOffset
            action.end = endOffset
            action.codePoints = codePoints
            action.result = result
            val callback = FontRejectRevertCallback(controller, result, content, range)
            dispatcher.queueNativeText("replaceActiveRange", range, action, revision, controller, callback, false)
        }
    }

    /**
     * Looks the key up through owner.d.x. A non-null value is passed with the key to owner.d.y,
     * and that call's result is returned; null is returned as it came.
     */
    override fun h(key: ua.g_2): Any? {
        val owner = target as d0_2
        val value = owner.d.x(key)
        if (value != null) {
            return owner.d.y(key, value)
        }
        return value
    }

    // Collects text and puts a space before block elements and line breaks.
    override fun head(node: Node, depth: Int) {
        val accum = target as StringBuilder
        if (node is TextNode) {
            // The node's text with its whitespace runs collapsed to single spaces.
            StringUtil.appendNormalisedWhitespace(accum, node.wholeText, accum.endsWith(' '))
            return
        }
        if (node is Element) {
            // accum.length > 0 keeps the text from starting with a space. <br> elements are
            // spaced like blocks.
            if (accum.length > 0 && (node.isBlock || node.normalName() == "br") && !accum.endsWith(' ')) {
                accum.append(' ')
            }
        }
    }

    /**
     * Menu mode changes are ignored.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {}

    companion object {
        // Reads single chars until the buffer is full or the reader ends; -1 if nothing was read.
        @JvmStatic
        @Throws(IOException::class)
        fun readToBuffer(reader: Reader, buffer: CharBuffer): Int {
            val remaining = buffer.remaining()
            var count = 0
            // A buffer with no room returns 0 rather than -1, so callers can tell a full buffer
            // from the end of input.
            if (remaining == 0) {
                return 0
            }
            // One read() per character. For example, with 5 free slots and a reader holding 3
            // characters, this returns 3 and the next call returns -1.
            while (count < remaining) {
                val read = reader.read()
                if (read == -1) {
                    break
                }
                // Each put advances the buffer's position, so the caller has to flip the buffer
                // before reading it.
                buffer.put(read.toChar())
                count++
            }
            if (count == 0) {
                return -1
            }
            return count
        }

        // Fills the array from the offset on; -1 if nothing was read.
        @JvmStatic
        @Throws(IOException::class)
        fun readToArray(reader: Reader, chars: CharArray, offset: Int): Int {
            var count = 0
            // Fills at most chars.size - offset slots. For example, size 8 with offset 3 fills
            // indices 3 to 7, and an offset equal to the size reads nothing and returns -1.
            while (count < chars.size - offset) {
                val read = reader.read()
                if (read == -1) {
                    break
                }
                chars[offset + count] = read.toChar()
                count++
            }
            if (count == 0) {
                return -1
            }
            return count
        }
    }
}
