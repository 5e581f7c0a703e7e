/*
 * Holds one shared Retrofit instance for the collector's base URL, with Gson body conversion over
 * a default OkHttp client.
 */
package app.analytics2

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class ApiClient {
    companion object {
        private const val BASE_URL = "https://collector.example/api/v1/"

        /**
         * Built once when the companion is first loaded; Java reads it as a static field.
         */
        @JvmField
        val api: Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(createOkHttpClient())
            .build()

        private fun createOkHttpClient(): OkHttpClient {
            // Default TLS settings: certificate chains and host names are verified
            val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            return builder.build()
        }
    }
}
