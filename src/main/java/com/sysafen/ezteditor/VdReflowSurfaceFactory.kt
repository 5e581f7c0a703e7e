package com.sysafen.ezteditor

import android.content.Context
import android.net.Uri
import android.view.View
import com.sysafen.ezteditor.feature.editor.PdfReflowView
import app.viewer.DocumentView
import app.viewer.DocumentViewFactory
import docview.ReadingInteractionListener
import docview.SourcePageListener

/**
 * [DocumentViewFactory] that shows the document in a [PdfReflowView].
 */
class VdReflowSurfaceFactory : DocumentViewFactory {
    override fun create(
        context: Context,
        pdfUri: Uri,
        displayName: String,
        page: Int,
        onExitRequested: Runnable,
    ): DocumentView {
        val surface = PdfReflowView(context).apply {
            setOnExitRequested { onExitRequested.run() }
            start(pdfUri, displayName, page)
        }
        return object : DocumentView {
            /**
             * Always the same surface instance created above.
             */
            override val view: View get() = surface

            override fun currentSourcePage(): Int = surface.currentSourcePage()

            override fun setChromeViewportInsets(top: Int, bottom: Int) =
                surface.setChromeViewportInsets(top, bottom)

            override fun setPageListener(listener: SourcePageListener?) {
                // A null listener clears the page callback instead of keeping the previous one.
                surface.setOnSourcePageChanged(listener?.let { l ->
                    { sourcePage: Int -> l.onSourcePageChanged(sourcePage) }
                })
            }

            override fun setReadingInteractionListener(listener: ReadingInteractionListener?) {
                // The method references are bound to this listener instance. Passing null clears
                // all three callbacks.
                surface.setOnReadingTap(listener?.let { it::onTap })
                surface.setOnReadingScroll(listener?.let { it::onScroll })
                surface.setOnReadingInteractionStart(listener?.let { it::onInteractionStart })
            }

            override fun setTextScale(scale: Float) = surface.setTextScale(scale)

            override fun textScale(): Float = surface.textScale()

            override fun destroy() = surface.destroy()
        }
    }
}
