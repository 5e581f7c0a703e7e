/*
 * Retrofit definition querying the iap-google-events endpoint by purchase token and package id;
 * the Accept header defaults to JSON, and the caller runs the returned Call.
 */
package com.briteto.tracking

import com.briteto.tracking.model.IAPSubs
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface IAPCall {
    @GET("iap-google-events/get-by-purchase-token")
    fun getInfo(
        @Query("purchase_token") id: String,
        @Query("package_id") packageId: String,
        @Header("Accept") contentType: String = "application/json"
    ): Call<IAPSubs>
}
