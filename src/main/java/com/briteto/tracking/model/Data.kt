/*
 * Holds one record parsed by Gson, with each snake_case JSON key mapped through @SerializedName
 * onto a camelCase Kotlin property. Scalar fields default to null, while the nested data, payload
 * and subscription objects default to fresh instances, so a key missing from the JSON leaves those
 * objects empty rather than null.
 */
package com.briteto.tracking.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Gson calls before filling fields; an explicit JSON null still overwrites a default. All
 * properties are var and take part in equals, hashCode and copy, and copy shares the nested
 * objects instead of duplicating them.
 */
data class Data(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("store_id")
    var storeId: Int? = null,
    @SerializedName("data")
    var data: DataInside? = DataInside(),
    @SerializedName("order_id")
    var orderId: String? = null,
    @SerializedName("order_id_md5")
    var orderIdMd5: String? = null,
    @SerializedName("purchase_token")
    var purchaseToken: String? = null,
    @SerializedName("purchase_token_md5")
    var purchaseTokenMd5: String? = null,
    @SerializedName("subscription_id")
    var subscriptionId: Int? = null,
    @SerializedName("acknowledgement_state")
    var acknowledgementState: Int? = null,
    @SerializedName("auto_renewing")
    var autoRenewing: Int? = null,
    @SerializedName("country_code")
    var countryCode: String? = null,
    @SerializedName("developer_payload")
    var developerPayload: String? = null,
    @SerializedName("expiry_time_millis")
    var expiryTimeMillis: Long? = null,
    @SerializedName("kind")
    var kind: Int? = null,
    @SerializedName("payment_state")
    var paymentState: Int? = null,
    @SerializedName("price_amount_micros")
    var priceAmountMicros: Int? = null,
    @SerializedName("price_currency_code_id")
    var priceCurrencyCodeId: Int? = null,
    @SerializedName("start_time_millis")
    var startTimeMillis: Long? = null,
    @SerializedName("notification_type")
    var notificationType: Int? = null,
    @SerializedName("cancel_reason")
    var cancelReason: Int? = null,
    @SerializedName("cancel_survey_reason")
    var cancelSurveyReason: Int? = null,
    @SerializedName("user_cancellation_time_millis")
    var userCancellationTimeMillis: Long? = null,
    @SerializedName("payload")
    var payload: Payload? = Payload(),
    @SerializedName("refund_type")
    var refundType: Int? = null,
    @SerializedName("product_type")
    var productType: Int? = null,
    @SerializedName("event_time_millis")
    var eventTimeMillis: Long? = null,
    @SerializedName("subscription")
    var subscription: Subscription? = Subscription()
)
