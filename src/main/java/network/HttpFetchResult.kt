package network

import java.net.HttpURLConnection

/**
 * An HTTP request that has been sent: the open [connection], from which the caller reads the
 * status, the headers and the body, and which it disconnects when done.
 */
class HttpFetchResult(@JvmField val connection: HttpURLConnection)
