package app.analytics2

import com.briteto.tracking.model.IAPSubs
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The backend's subscription check (on [ApiClient.api]): the splash sends the last purchase
 * token with the package name, and the answer tells whether that subscription is still active.
 */
interface PurchaseService {

    /** Asks whether [purchaseToken] of [packageName] is an active purchase; the body is the backend's JSON. */
    @GET("purchases/check")
    fun checkPurchase(
        @Query("purchase_token") purchaseToken: String,
        @Query("package_name") packageName: String,
        @Header("Accept") accept: String
    ): Call<IAPSubs?>
}
