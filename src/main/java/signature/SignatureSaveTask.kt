package signature

import android.graphics.Bitmap
import android.graphics.Canvas
import app.ads3.FileResultCoroutine
import com.welvelin.draw.DrawView
import com.briteto.PDFSignatureActivity
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The save button of [PDFSignatureActivity] (ToolbarClickListener action 0, run on the IO
 * dispatcher): the drawn strokes are written as a transparent PNG,
 * filesDir/signatures/signature-<millis>.png, and the screen then closes with that file as its
 * result (FileResultCoroutine mode 0, on the main thread: "path_extra" for the signature list). A
 * drawing without strokes, or a failed write, saves nothing and shows the error toast instead.
 * [kind] 1 is the save; no caller uses another.
 */
class SignatureSaveTask(
    private val activity: PDFSignatureActivity,
    continuation: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 1) { "SignatureSaveTask: no task of kind $kind" }
        val file = runCatching { writeSignature() }.getOrNull()
        withContext(Dispatchers.Main) {
            FileResultCoroutine(file != null, file, activity, null, 0).invoke(this)
        }
    }

    /** The PNG written, or null when nothing was drawn or the view has no size yet. */
    private fun writeSignature(): File? {
        val drawView = activity.binding.drawView as DrawView
        val state = drawView.drawStateRef
        if (state.pathList.isEmpty() || drawView.width <= 0 || drawView.height <= 0) return null
        val bitmap = Bitmap.createBitmap(drawView.width, drawView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The same strokes DrawView.onDraw paints, without the view's background.
        for (i in state.pathList.indices) {
            val paint = state.paintList.getOrNull(i)?.paint ?: continue
            canvas.drawPath(state.pathList[i], paint)
        }
        val dir = File(activity.filesDir, "signatures").apply { mkdirs() }
        val file = File(dir, "signature-" + System.currentTimeMillis() + ".png")
        val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        if (!written) {
            file.delete()
            return null
        }
        return file
    }
}
