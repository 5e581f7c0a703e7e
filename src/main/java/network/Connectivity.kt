package network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import blocks.TextBlock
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

    /**
     * The block next to [current] in the page's block list [list] (the editor's stacking
     * order): the one before it when [previous], else the one after; null at either end or when
     * [current] isn't listed. Backspace at a block's start joins it onto the previous one, delete
     * at its end joins the next one onto it.
     */
    @JvmStatic
    fun adjacentBlock(list: java.util.ArrayList<*>, current: TextBlock?, previous: Boolean): TextBlock? {
        val index = list.indexOf(current)
        if (current == null || index < 0) return null
        val neighbour = if (previous) index - 1 else index + 1
        return list.getOrNull(neighbour) as TextBlock?
    }
}
