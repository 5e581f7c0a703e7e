/*
 * Host contract supplying the application context and receiving tracking event strings.
 */
package com.briteto.lib.officeviewer.base

import android.app.Application

interface OfficeApplication {
    fun getAppContext(): Application
    fun trackingEvent(string: String)
}
