package com.briteto.tracking.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the nested "data" object of a tracked purchase record ([Data.data]): the store's
 * notification for the event. Only [subscriptionNotification] is read (its subscriptionId tells
 * monthly from yearly plans); other keys are skipped by Gson, and a record without the key keeps
 * this empty default.
 */
class DataInside(
    @SerializedName("subscriptionNotification")
    var subscriptionNotification: SubscriptionNotification? = null,
)
