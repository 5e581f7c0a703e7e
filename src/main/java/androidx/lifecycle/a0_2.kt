package androidx.lifecycle

import android.view.View
import app.cleanup.DocumentReleaseRunnable
import app.comment.CommentTool
import app.pdf.render.AnnotationSession
import app.util3.BillingClientImpl
import chrome.ViewAnimUtils
import com.briteto.pdf.viewer.DocumentActivity
import com.google.android.gms.internal.play_billing.zzc
import com.syromex.pdf.editor.ui.chrome.widget.DockBar

/**
 * Dispatches on a to one task. b must be the type that branch casts to, or ClassCastException is
 * thrown. Each kind has one caller: 11 ClickDispatcher (a placed comment stamp), 12 CropOverlay,
 * 22 TaskHandler (billing reconnect failed), 24 StyleController (debounce flag), 25
 * DocumentActivity (dock entrance), 26 app.tasks2.TaskRunnable (document teardown).
 */
class a0_2 (@JvmField val b:Any?,@JvmField val a:Int) : Runnable
{
    override fun run() {
        when(a)
        {
            11->{
                // The stamp is down, so its hint bar goes and the comment toolbar no longer shows
                // the stamp tool as the active one.
                ((b as stamp.StampTarget).tool as CommentTool).removeNotePopup()
                ((b as stamp.StampTarget).tool as CommentTool).clearActiveTool()
            }
            12->{
                (b as app.crop.CropOverlay).updateSize()
            }
            22->{
                val callback = b as app.support2.TaskHandler
                // The client's own state listener hears that the connection is lost. Listener
                // exceptions are logged so they do not escape this runnable.
                try {
                    (callback.secondary as BillingClientImpl).stateListener?.onReconnectFailed()
                } catch (e: Throwable) {
                    zzc.zzo("BillingClient", "Exception calling onBillingServiceDisconnected.", e)
                }
            }

            24->{
                val anyList:BooleanArray = b as BooleanArray
                anyList[0] = true
            }
            25->{
                val views = arrayOf<View?>(b as DockBar)
                val view = views[0]
                // Only a visible view is animated. It starts transparent 8 dp lower and fades up
                // over 200 ms, or snaps to final values when canAnimate is false.
                if (view != null && view.visibility == View.VISIBLE) {
                    view.alpha = 0.0f
                    view.translationY = ViewAnimUtils.dpToPixels(view, 8.0f)
                    if (!ViewAnimUtils.canAnimate(view)) {
                        view.alpha = 1.0f
                        view.translationY = 0.0f
                    } else {
                        view.animate().alpha(1.0f).translationY(0.0f).setStartDelay(0 * 60L).setDuration(200L)
                            .setInterpolator(ViewAnimUtils.enterInterpolator).start()
                    }
                }
            }
            26->{
                // Releases the document the runnable was given, on the activity's main thread, as
                // the viewer's own teardown does.
                val closer = b as app.tasks2.TaskRunnable
                DocumentReleaseRunnable(closer.argument as DocumentActivity, false, closer.target as AnnotationSession?, 23).run()
            }
        }

    }

}
