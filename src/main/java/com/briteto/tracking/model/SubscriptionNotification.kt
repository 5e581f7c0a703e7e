/*
 * Holds one subscription notification parsed by Gson from camelCase JSON keys; all four fields are
 * nullable.
 */
package com.briteto.tracking.model

import com.google.gson.annotations.SerializedName

data class SubscriptionNotification(
    @SerializedName("version")
    var version: String? = null,
    @SerializedName("purchaseToken")
    var purchaseToken: String? = null,
    @SerializedName("subscriptionId")
    var subscriptionId: String? = null,
    @SerializedName("notificationType")
    var notificationType: Int? = null
) {
    /**
     * Produces the same text as the data class's generated toString, written out by hand.
     */
    override fun toString(): String {
        return "SubscriptionNotification(version=$version, purchaseToken=$purchaseToken, subscriptionId=$subscriptionId, notificationType=$notificationType)"
    }
}
