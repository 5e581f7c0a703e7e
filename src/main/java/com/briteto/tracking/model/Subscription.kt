/*
 * Gson-mapped subscription record; each field is nullable, so a missing JSON key leaves it null.
 */
package com.briteto.tracking.model

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("platform")
    var platform: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("store_id")
    var storeId: Int? = null
)
