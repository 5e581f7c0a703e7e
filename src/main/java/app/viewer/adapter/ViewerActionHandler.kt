/*
 * Adapts one untyped delegate to several callback interfaces. Each method casts delegate to the
 * one type it needs and forwards the call, so which methods can run depends on the object passed
 * in, and a mismatched or null delegate makes that method throw at the cast. Paint sizes and
 * offsets pass through to a PaintOptionDelegate, while alpha and stroke style are written to the
 * Paint directly.
 */
package app.viewer.adapter

import algorithms.HashInput
import android.graphics.Paint
import android.graphics.Typeface
import android.util.SparseBooleanArray
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.viewpager2.widget.ViewPager2
import brush.PaintOptionDelegate
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity
import com.briteto.pdfreader.photoeditor.data.PageInfo
import commands.ViewCommand
import digest.DigestCalculator
import digest.DigestSetupException
import fonts.TypefaceListener
import holders.Holder
import ui.InputViewHost
import imagetopdf.ImageItem
import intents.ViewerIntents
import messages.BlockMessage
import messages.MessageHandler
import messages.ResultCallback
import app.path.PaintOption
import photoeditor.data.FilterType
import style.PaintStyle
import support.HashCalculator
import app.support2.InputUcsArgs
import text.TypefaceEditor
import app.editor.Result
import app.editor.ResultSupplier
import app.editor.ThrowingTask
import java.security.GeneralSecurityException

/**
 * delegate is public and mutable, so callers may swap it between calls; the no-arg constructor
 * leaves it null.
 */
class ViewerActionHandler(@JvmField var delegate: Any?) : MessageHandler,
    TypefaceListener, ResultSupplier, ViewCommand, PaintStyle {

    constructor(): this(null)

    @Throws(DigestSetupException::class)
    fun createDigestCalculator(algorithm: HashInput): DigestCalculator {
        // The delegate must be an InputViewHost whose data is a DigestHelper. A
        // GeneralSecurityException from createDigest is rethrown as DigestSetupException with the
        // original as its cause, and the Holder is built only once a digest exists.
        val holder: Holder
        try {
            val digest = ((delegate as InputViewHost).data as DigestHelper).createDigest(algorithm)
            holder = Holder(5)
            holder.value = digest
        } catch (e: GeneralSecurityException) {
            throw DigestSetupException("exception on setup: $e", e)
        }
        return HashCalculator(algorithm, holder)
    }

    override fun applyColor(paintOption: PaintOption, color: Int) {
        (delegate as PaintOptionDelegate).applyColor(paintOption, color)
        // This runs after the delegate, so the fixed alpha from applyAlpha replaces whatever alpha
        // the color step left.
        applyAlpha(paintOption)
    }

    fun openPage(position: Int) {
        val activity = delegate as ImageToPDFActivity
        // While any item is selected, a tap toggles that item's selection instead of opening it.
        if ((activity.adapter.selectedItems as SparseBooleanArray).size() > 0) {
            ImageToPDFActivity.toggleSelection(activity, position)
            return
        }
        activity.selectedPosition = position
        val list = ArrayList<PageInfo>()
        // position must index adapter.items, and the page opens with no filter; the result comes
        // back to the activity under request code 142.
        list.add(PageInfo(((activity.adapter.items as ArrayList<*>)[position] as ImageItem).uri, null, FilterType.NONE))
        activity.startActivityForResult(ViewerIntents.photoEditorIntent(activity, list), 142)
    }

    override fun applySize(paintOption: PaintOption, size: Float?) {
        (delegate as PaintOptionDelegate).applySize(paintOption, size)
    }

    override fun handle(message: BlockMessage): Any? = (delegate as ResultCallback).handler.dispatch(message)

    override fun applyTextSize(paintOption: PaintOption, textSize: Float) {
        (delegate as PaintOptionDelegate).applyTextSize(paintOption, textSize)
    }

    override fun perform(view: View): Boolean {
        val pager = view as ViewPager2
        val args = delegate as InputUcsArgs
        // The next index comes from the clicked pager but is applied to the pager in args.key.
        // ViewPager2 clamps it to the last page, so on the final page nothing moves.
        val nextItem = pager.currentItem + 1
        val target = args.key as ViewPager2
        // When user input is disabled nothing moves, yet the click still counts as handled.
        if (target.isUserInputEnabled) {
            target.setCurrentItem(nextItem, true)
        }
        return true
    }

    override fun applyAlpha(paintOption: PaintOption) {
        // 80 on the 0 to 255 alpha scale is about 31% opacity.
        paintOption.paint.alpha = 80
    }

    override fun applyTranslationStart(paintOption: PaintOption, translationStart: Float) {
        (delegate as PaintOptionDelegate).applyTranslationStart(paintOption, translationStart)
    }

    /**
     * Only the Paint itself changes here; the delegate is not consulted.
     */
    override fun applyStrokeStyle(paintOption: PaintOption) {
        val paint = paintOption.paint
        paint.strokeCap = Paint.Cap.SQUARE
        paint.strokeJoin = Paint.Join.BEVEL
    }

    override fun onTypefaceLoaded(typeface: Typeface?) {
        val editor = delegate as TypefaceEditor
        // applyWorkAtTypeface(false) follows only when setTypeface reports true, and a null
        // typeface is still handed to setTypeface.
        if (editor.setTypeface(typeface)) {
            editor.applyWorkAtTypeface(false)
        }
    }

    /**
     * Every Throwable, Errors included, is caught, so run never throws; the Result carries either
     * the value or the failure, with the other slot null.
     */
    override fun run(): Any? = try {
        Result((delegate as ThrowingTask).run(), null)
    } catch (e: Throwable) {
        Result(null, e)
    }

    companion object {
        /**
         * The built handler's delegate is the obtained CollectionItemInfo itself, reachable
         * through the delegate field.
         */
        @JvmStatic
        fun obtainCollectionItemInfo(
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
            heading: Boolean,
            selected: Boolean,
        ) = ViewerActionHandler(
            AccessibilityNodeInfo.CollectionItemInfo.obtain(
                rowIndex,
                rowSpan,
                columnIndex,
                columnSpan,
                heading,
                selected,
            )
        )
    }
}
