package com.sysafen.ezteditor.core.common

/**
 * Reader and editor analytics: which document screens open and close, what the user does there
 * and how each feature ends. Events go to the installed [Sink] (the app's analytics logger);
 * until one is installed they are dropped, as with [AiFeatureAnalytics].
 *
 * Example: `result("office_to_pdf", "convert", "success", "pdf")` logs "feature_result" with
 * feature=office_to_pdf, operation=convert, result=success, file_type=pdf.
 */
object DocumentAnalytics {
    fun interface Sink {
        fun logEvent(eventName: String, params: Map<String, String>)
    }

    @Volatile private var sink: Sink? = null

    @JvmStatic
    fun install(sink: Sink) {
        this.sink = sink
    }

    /** A tap or command on [screen]: [target] is the feature or control, [action] what was done. */
    @JvmStatic
    fun action(screen: String, target: String, action: String) {
        log("ui_action", "screen" to screen, "target" to target, "action" to action)
    }

    /** How [feature]'s [operation] ended: [result] "success", "failed", "cancelled", "skipped" ... */
    @JvmStatic
    @JvmOverloads
    fun result(feature: String, operation: String, result: String, fileType: String? = null) {
        log("feature_result", "feature" to feature, "operation" to operation, "result" to result, "file_type" to fileType)
    }

    /** A reader screen shown, with the engine behind it and where the user came from. */
    @JvmStatic
    fun screenView(screen: String, reader: String, source: String?) {
        log("screen_view", "screen" to screen, "reader" to reader, "source" to source)
    }

    /** A document opened in [reader] ("pdfium", "ezt_office" ...) as [fileType], from [source]. */
    @JvmStatic
    fun readerOpen(reader: String, fileType: String, source: String?) {
        log("reader_open", "reader" to reader, "file_type" to fileType, "source" to source)
    }

    /**
     * Leaving a reader: [exitAction] what the user asked for, [adState] whether an exit ad was
     * available, [route] where the app goes next.
     */
    @JvmStatic
    fun readerExit(reader: String?, fileType: String?, source: String?, exitAction: String, adState: String, route: String?) {
        log(
            "reader_exit",
            "reader" to reader, "file_type" to fileType, "source" to source,
            "exit_action" to exitAction, "ad_state" to adState, "route" to route,
        )
    }

    /** Sends [event] with the non-null parameters; nothing happens before [install]. */
    private fun log(event: String, vararg params: Pair<String, String?>) {
        val target = sink ?: return
        val map = LinkedHashMap<String, String>()
        for ((key, value) in params) if (value != null) map[key] = value
        target.logEvent(event, map)
    }
}
