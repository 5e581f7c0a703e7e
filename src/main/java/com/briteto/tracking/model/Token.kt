/*
 * Pairs a purchase token with a package id, both declared non-null and mapped by Gson from
 * snake_case keys.
 */
package com.briteto.tracking.model

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("purchase_token")
    var purchase_token: String,
    @SerializedName("package_id")
    var package_id: String
) {
    override fun toString(): String {
        return "Token(purchase_token=$purchase_token, package_id=$package_id)"
    }
}
