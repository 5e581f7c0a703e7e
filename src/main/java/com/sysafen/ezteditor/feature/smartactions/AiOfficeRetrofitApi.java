/*
 * Declares the HTTP calls to the document AI service as Retrofit suspend methods: each takes a
 * Continuation and completes with the raw Response<ResponseBody>, so status checks and body
 * parsing fall to the caller. Every call except addDevice and downloadDocumentResult takes the
 * Authorization value as its first argument. Chat and summary return event streams, spellcheck and
 * translate upload one multipart part, and queueById reads one queue entry by id.
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AiOfficeRetrofitApi {
    @POST("api/v1/auth/add-device")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Object addDevice(@Body RequestBody requestBody, Continuation<? super Response<ResponseBody>> continuation);

    @POST("api/v1/documents/chat")
    @Streaming
    @Headers({"Accept: text/event-stream", "Content-Type: application/json"})
    Object chat(@Header("Authorization") String authorization, @Body RequestBody requestBody, Continuation<? super Response<ResponseBody>> continuation);

    @GET
    @Streaming
    Object downloadDocumentResult(@Url String url, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * queueId fills the {queueId} path segment, and Retrofit URL-encodes it before sending.
     */
    @GET("api/v1/queues/{queueId}")
    @Headers({"Accept: application/json"})
    Object queueById(@Header("Authorization") String authorization, @Path("queueId") String queueId, Continuation<? super Response<ResponseBody>> continuation);

    @POST("api/v1/documents/spellcheck")
    @Multipart
    @Headers({"Accept: application/json"})
    Object spellcheck(@Header("Authorization") String authorization, @Part MultipartBody.Part part, Continuation<? super Response<ResponseBody>> continuation);

    @POST("api/v1/documents/summary")
    @Streaming
    @Headers({"Accept: text/event-stream", "Content-Type: application/json"})
    Object summarize(@Header("Authorization") String authorization, @Body RequestBody requestBody, Continuation<? super Response<ResponseBody>> continuation);

    @POST("api/v1/documents/translate")
    @Multipart
    @Headers({"Accept: application/json"})
    Object translate(@Header("Authorization") String authorization, @Part MultipartBody.Part part, Continuation<? super Response<ResponseBody>> continuation);
}
