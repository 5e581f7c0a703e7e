package network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import com.synedor.documentreader.wordoffice.R

/**
 * Network state checks for the home and language screens.
 */
object Connectivity {

    /**
     * True when the active network reaches the internet; no ConnectivityManager or no active
     * network counts as offline.
     */
    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** True when the device is offline: the opposite of [isConnected]. */
    @JvmStatic
    fun isOffline(context: Context): Boolean = !isConnected(context)

    /**
     * Tells the user, with a short toast, that an internet connection is needed when the device
     * is offline; does nothing when it is online or the activity is finishing.
     */
    @JvmStatic
    fun checkConnectivity(activity: Activity) {
        if (activity.isFinishing || isConnected(activity)) return
        Toast.makeText(activity, activity.getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
    }
}
