/*
 * Holds one object in target and implements several unrelated callback interfaces, and each
 * callback casts target to the type it needs. The target can be a nested scroll view for
 * differential flings, a colour picker dialog, the home activity for drawer clicks, an int buffer
 * for view bounds, an encoder for serialization, an editor state for moving blocks, a context
 * provider for the package name, or a web message listener. The constructor chosen sets target and
 * therefore decides which role works. Calling a callback whose role does not match the target
 * fails at its cast with a ClassCastException.
 */
package app.ui.host

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.view.DifferentialMotionFlingTarget
import androidx.core.widget.NestedScrollView
import app.analytics2.AnalyticsLogger
import app.editor.EditState
import ads2.ActivityTracker
import app.pdf.render.ActivityHost
import app.pdf.render2.CallbackHolder
import app.theme.ColorScheme
import colorpicker.ColorSelectListener
import colorpicker.ColorPickerDialog
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity
import com.synedor.documentreader.wordoffice.settings.SettingActivity
import com.briteto.pdf.viewer.DocumentActivity
import docs.scan.DocumentIndex
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.InvocationHandler
import androidx.appcompat.view.menu.MenuBuilder
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONObject
import androidx.core.view.ViewCompat
import androidx.core.view.ViewConfigurationCompat
import android.view.ViewConfiguration
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebMessagePortCompat
import androidx.webkit.internal.WebMessagePortImpl
import androidx.webkit.WebViewCompat
import androidx.webkit.internal.JavaScriptReplyProxyImpl
import androidx.webkit.internal.WebViewFeatureInternal
import javax.inject.Provider
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import tf.d_2
import tf.e_2

/** Adapter holding a single [target] that each implemented callback interprets as its own type. */
class MultiHostAdapter : Provider<Any>, DifferentialMotionFlingTarget, WebMessageListenerBoundaryInterface, ColorSelectListener, MenuBuilder.Callback {

    /**
     * Set once by whichever constructor runs. Every callback below reads it through an unchecked
     * cast, so only the callbacks of the matching role may be called.
     */
    val target: Any?

    constructor() {
        // A two-element buffer that getViewBounds fills with the x and y screen coordinates.
        target = IntArray(2)
    }

    constructor(target: Any?) {
        // The same object is stored as both target and state, so moveItem and reorderAt act on one
        // editor state.
        this.target = target
        this.state = target
    }

    /** The layer-order role (MenuActionHandler): the editor state whose block stack it reorders. */
    @JvmField
    var state: Any? = null

    /** Moves the active block to [index] of the state's block stack; false when nothing moved. */
    fun reorderAt(index: Int): Boolean = (state as EditState).moveSelectedTo(index)

    /**
     * The PDF viewer's theme colours (the role built for a DocumentActivity): the canvas colour
     * shown behind the pages and the chrome. Null in the other roles.
     */
    @JvmField
    var scheme: ColorScheme? = null

    /**
     * In this role, target wraps the activity in an ActivityHost and state stays null. The scheme
     * takes the chrome_canvas colour resolved against this activity.
     */
    constructor(activity: DocumentActivity) {
        target = ActivityHost(activity)
        scheme = ColorScheme(ContextCompat.getColor(activity, R.color.chrome_canvas))
    }

    private val scrollView: NestedScrollView
        get() = target as NestedScrollView

    /**
     * A zero velocity starts nothing and returns false. Otherwise any running fling is stopped
     * first, then a new fling starts with the velocity truncated toward zero, so 1500.7f flings at
     * 1500.
     */
    override fun startDifferentialMotionFling(velX: Float): Boolean {
        if (velX == 0f) return false
        stopDifferentialMotionFling()
        scrollView.fling(velX.toInt())
        return true
    }

    /**
     * Negates the platform's vertical scroll factor for this view's context.
     */
    override fun getScaledScrollFactor(): Float =
        -ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(scrollView.context), scrollView.context)

    override fun stopDifferentialMotionFling() {
        // NestedScrollView keeps its scroller private: a zero-velocity fling replaces the running
        // one and ends where the view stands.
        scrollView.fling(0)
        // Also ends the non-touch nested scroll, so nested-scrolling parents stop along with the
        // view.
        scrollView.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
    }

    /** Forwards the selected colour to the picker's slider. */
    override fun colorSelected(integer: Int?) {
        (target as ColorPickerDialog).valueSlider.setColor(integer, true)
    }

    /** Routes navigation-drawer item clicks back to the hosting Activity. */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // The target is the home screen whose drawer was tapped (MainActivity.onNavigationItemSelected).
        val act = target ?: return false
        // Every branch returns false in the end, so the menu never reports an item as handled
        // here.
        val self = act as MainActivity
        when (item.itemId) {
            R.id.home -> self.closeDrawer()
            R.id.drawerScan -> {
                self.closeDrawer()
                self.openScanner()
            }
            R.id.drawerImagePdf -> {
                self.closeDrawer()
                self.openImageToPdf()
            }
            R.id.drawerConvert -> {
                self.closeDrawer()
                // The binding is read only while the activity is neither finishing nor destroyed.
                if (!self.isFinishing && !self.isDestroyed) {
                    val b = self.binding
                    b.bottomNav.setSelectedItemId(R.id.toolsFragment)
                }
            }
            R.id.drawerOpen -> {
                self.closeDrawer()
                // ActivityTracker.skipNextStart is set only before the file picker and the share
                // chooser, not before the in-app screens.
                ActivityTracker.skipNextStart = true
                self.filePickerLauncher.launch(arrayOf("*/*"), null)
            }
            R.id.drawerPremium -> {
                self.closeDrawer()
                AnalyticsLogger.logIapShow("drawer_premium")
                val i = Intent(self, PremiumV3Activity::class.java)
                i.putExtra("placement", "drawer_premium")
                self.startActivity(i)
            }
            R.id.drawerLanguage -> {
                self.closeDrawer()
                val i = Intent(self, LanguageActivity::class.java)
                i.putExtra("LANG_DIRECTION", true)
                self.startActivity(i)
            }
            R.id.settings -> {
                self.closeDrawer()
                self.startActivity(Intent(self, SettingActivity::class.java))
            }
            R.id.rateUs -> {
                self.closeDrawer()
                // The tab index is set to 1 first. A stored pref_rate that is empty or missing
                // shows the rating dialog, and any other value opens the store page.
                self.currentTab = 1
                val stringRate = self.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE).getString("pref_rate", "")!!
                if (stringRate.isEmpty()) {
                    self.showRatingDialog()
                } else {
                    DocumentIndex.openStorePage(self)
                }
            }
            R.id.shareApp -> {
                self.closeDrawer()
                // Any exception from building or starting the share chooser is swallowed, and the
                // drawer is already closed by then.
                try {
                    val intent = Intent("android.intent.action.SEND")
                    intent.type = "text/plain"
                    intent.putExtra("android.intent.extra.SUBJECT", self.resources.getString(R.string.app_name))
                    intent.putExtra("android.intent.extra.TEXT", "\nHi! I Just checked this app in play store, You must try it out:\n\nhttps://play.google.com/store/apps/details?id=com.synedor.documentreader.wordoffice".trimIndent())
                    ActivityTracker.skipNextStart = true
                    self.startActivity(Intent.createChooser(intent, self.resources.getString(R.string.app_name)))
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    /** Returns the view's on-screen position and size as JSON (all zero for a null view). */
    fun getViewBounds(child: View?): JSONObject {
        // Target must be the buffer from the no-argument constructor. It is reused, so each call
        // overwrites the previous coordinates.
        val location = target as IntArray
        if (child == null)
            return uh.b_2.a(0, 0, 0, 0)
        val width = child.width
        val height = child.height
        child.getLocationOnScreen(location)
        // Position comes from the view's on-screen location, and size comes from its laid-out
        // width and height.
        return uh.b_2.a(location[0], location[1], width, height)
    }

    /** Encodes the object with the configured encoders and returns the written text. */
    fun serializeToString(o1: Any?): String {
        // The writer is created outside the try block, so an IOException still returns whatever
        // was written before the failure.
        val charArrayWriter = StringWriter()
        return try {
            // The four fields of the encoder object are passed to e_2 along with the writer.
            val encoder = target as d_2
            val svgSerializer = e_2(
                charArrayWriter,
                encoder.a, encoder.b, encoder.c, encoder.d,
            )
            svgSerializer.a(o1)
            svgSerializer.c()
            // Flushing after c() makes sure buffered output reaches the writer before its text is
            // read.
            svgSerializer.b.flush()
            charArrayWriter.toString()
        } catch (iOException: IOException) {
            charArrayWriter.toString()
        }
    }

    /** Moves the selected block to the given index (clamped to the list) and reselects it. */
    fun moveItem(i: Int): Boolean {
        // This method acts on target, whereas reorderAt acts on state. False is returned for a
        // null state, no active block, fewer than two entries, an active block missing from the
        // stack, or no change in position.
        val differentBlocks = target as EditState?
        if (differentBlocks == null || differentBlocks.activeBlock == null || differentBlocks.undoStack.size < 2) return false
        val selectedBlockCardView = differentBlocks.activeBlock
        val indexOfView = differentBlocks.undoStack.indexOf(selectedBlockCardView)
        // Clamps the index into the list. With 4 entries, 7 becomes 3 and -2 becomes 0.
        val n = maxOf(0, minOf(i, differentBlocks.undoStack.size - 1))
        if (indexOfView < 0 || indexOfView == n) return false
        // After the removal the list has size-1 entries, so inserting at n, which is at most
        // size-1, is within bounds. With the active block at 1 and n at 3, it ends last.
        differentBlocks.undoStack.removeAt(indexOfView)
        differentBlocks.undoStack.add(n, selectedBlockCardView!!)
        // Reassigning the active block after the move reselects it at its new position.
        differentBlocks.setActiveBlock(selectedBlockCardView)
        return true
    }

    /** Returns the package name of the provided [Context]. */
    override fun get(): Any {
        // Target must be a Provider whose value is a Context. A null package name raises the same
        // NullPointerException message used for a non-nullable provides method.
        val packageName: String? = ((target as Provider<*>).get() as Context).packageName
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    override fun getSupportedFeatures(): Array<String> {
        // Names the boundary features this listener handles.
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    /** Converts an incoming web message to its compat form and forwards it to the wrapped listener. */
    override fun onPostMessage(
        view: WebView,
        handler: InvocationHandler,
        uri: Uri,
        isMainFrame: Boolean,
        handler1: InvocationHandler,
    ) {
        val messagePost = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface::class.java, handler) as WebMessageBoundaryInterface

        val ports = messagePost.getPorts()
        val wrappedPorts = arrayOfNulls<CallbackHolder>(ports.size)
        for ((idx, port) in ports.withIndex()) {
            val holder = CallbackHolder(0)
            holder.target = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePortBoundaryInterface::class.java, port) as WebMessagePortBoundaryInterface
            wrappedPorts[idx] = holder
        }
        val compatPorts: Array<WebMessagePortCompat> = Array(ports.size) { WebMessagePortImpl(ports[it]) }

        // When WebView supports array-buffer messages, the payload type decides the form: 0 gives
        // a string message, 1 gives a byte-array message. Any other type yields null. Without that
        // support, the message's plain string data is used.
        val payload: WebMessageCompat? = when {
            WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER.isSupportedByWebView() -> {
                val stableWebMessage =
                    BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                        WebMessagePayloadBoundaryInterface::class.java,
                        messagePost.getMessagePayload(),
                    ) as WebMessagePayloadBoundaryInterface
                when (stableWebMessage.getType()) {
                    0 -> {
                        val asString = stableWebMessage.getAsString()
                        WebMessageCompat(asString, compatPorts)
                    }
                    1 -> {
                        val byteArray = stableWebMessage.getAsArrayBuffer()
                        WebMessageCompat(byteArray, compatPorts)
                    }
                    else -> null
                }
            }
            else -> {
                val s = messagePost.getData()
                WebMessageCompat(s, compatPorts)
            }
        }

        // An unrecognised payload type ends here, and the wrapped listener is never called.
        if (payload == null) return

        // The reply proxy is the peer object WebView keeps for this JsReplyProxy handler.
        val peer = JavaScriptReplyProxyImpl.forInvocationHandler(handler1)

        (target as WebViewCompat.WebMessageListener).onPostMessage(view, payload, uri, isMainFrame, peer)
    }

    /**
     * Menu mode changes need no handling in this role.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
    }
}
