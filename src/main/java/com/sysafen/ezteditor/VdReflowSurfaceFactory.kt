/*
 * Builds a reflow view for a PDF and starts it at the given page. It then wraps the view in an
 * anonymous DocumentView that forwards each call to it. The Runnable and the listener interfaces
 * are adapted to the function properties the view exposes.
 */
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
            this.onExitRequested = { onExitRequested.run() }
            start(pdfUri, displayName, page)
        }
        return object : DocumentView {
            override fun getView(): View = surface

            override fun currentSourcePage(): Int = surface.currentSourcePage()

            override fun setChromeViewportInsets(top: Int, bottom: Int) =
                surface.setChromeViewportInsets(top, bottom)

            override fun setPageListener(listener: SourcePageListener?) {
                // A null listener clears the callback. Otherwise a lambda forwards each
                // source-page change to it.
                surface.onSourcePageChanged = listener?.let { l ->
                    { sourcePage: Int -> l.onSourcePageChanged(sourcePage) }
                }
            }

            override fun setReadingInteractionListener(listener: ReadingInteractionListener?) {
                // All three callbacks come from the same listener, so passing null removes them
                // together.
                surface.onReadingTap = listener?.let { it::onTap }
                surface.onReadingScroll = listener?.let { it::onScroll }
                surface.onReadingInteractionStart = listener?.let { it::onInteractionStart }
            }

            override fun setTextScale(scale: Float) = surface.setTextScale(scale)

            override fun textScale(): Float = surface.textScale()

            override fun destroy() = surface.destroy()
        }
    }
}
