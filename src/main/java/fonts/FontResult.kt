package fonts

import android.graphics.Typeface

/**
 * Outcome of a downloadable-font request: [status] 0 means [typeface] was loaded; any other
 * value is the failure reason handed to the requester's failure callback.
 */
class FontResult(@JvmField val typeface: Typeface?, @JvmField val status: Int)
