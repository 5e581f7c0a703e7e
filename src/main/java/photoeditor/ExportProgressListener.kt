package photoeditor

/**
 * Progress of a page export ([editor.PageExporter]): after each page is written it is told, on
 * the main thread, how many pages are done and how many there are in all, so a saving dialog can
 * show "done/total".
 */
fun interface ExportProgressListener {
    /** Called once per written page; [done] counts from 1 up to [total]. */
    operator fun invoke(done: Int, total: Int)
}
