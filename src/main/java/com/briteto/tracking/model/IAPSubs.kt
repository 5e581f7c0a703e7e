package com.briteto.tracking.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the tracking server's answer for one purchase token: the subscription events
 * recorded for it (purchase, renewal, cancellation ...), each a [Data]. A missing list reads as
 * empty.
 */
data class IAPSubs(
    @SerializedName("data")
    var data: MutableList<Data> = mutableListOf(),
)
