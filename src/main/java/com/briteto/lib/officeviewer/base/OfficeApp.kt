/*
 * Holds one process-wide OfficeApplication, set by init. The viewer uses it for the application
 * context and to forward tracking events, and starts OfficeViewerActivity for a file path.
 */
package com.briteto.lib.officeviewer.base

import android.content.Context
import android.content.Intent
import com.briteto.lib.officeviewer.OfficeViewerActivity

object OfficeApp {

    var officeApplication: OfficeApplication? = null

    /**
     * Throws NullPointerException if init has not run, while trackingEvent then silently does
     * nothing.
     */
    @JvmStatic
    val myApp: Context
        get() = officeApplication?.getAppContext()!!

    @JvmStatic
    fun startOfficeActivity(context: Context, filePath: String) {
        val intent = Intent()
        intent.setClass(context, OfficeViewerActivity::class.java)
        intent.putExtra("filePath", filePath)
        intent.putExtra("fromHome", true)
        context.startActivity(intent)
    }

    @JvmStatic
    fun trackingEvent(string: String) {
        officeApplication?.trackingEvent(string)
    }

    fun init(officeApplication: OfficeApplication) {
        OfficeApp.officeApplication = officeApplication
    }

}
