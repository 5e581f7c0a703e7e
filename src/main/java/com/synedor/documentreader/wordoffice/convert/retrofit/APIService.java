/*
 * Declares the converter server's HTTP calls for Retrofit, each returned as an RxJava Single that
 * runs when subscribed. A device first trades a secret for an access token. The calls that upload
 * files or read a queue entry send that token in the AuthorizationApi header and ask for JSON. The
 * paths start with a slash, so Retrofit resolves them from the host root and drops any path in the
 * base address.
 */
package com.synedor.documentreader.wordoffice.convert.retrofit;

import com.synedor.documentreader.wordoffice.convert.model.device.DeviceRoot;
import com.synedor.documentreader.wordoffice.convert.model.queue.Queue;
import com.synedor.documentreader.wordoffice.convert.model.status.ConvertStatus;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIService {

    /**
     * Sends the secret as a form field; the reply's data holds the token.
     */
    @FormUrlEncoded @Headers("Accept: application/json")
    @POST("/api/v1/auth/device") Single<DeviceRoot> getAccessToken(@Field("secret") String deviceCode);

    /**
     * Reads one conversion queue entry by its id, which is substituted into the path.
     */
    @Headers("Accept: application/json")
    @GET("/api/v1/queues-convert/{id}") Single<Queue> getFileConverted(@Header("AuthorizationApi") String authConvert, @Path("id") String queueId);

    /**
     * Takes a full or relative address; streaming hands over the body unbuffered, so the caller
     * reads and closes it.
     */
    @GET
    @Streaming Single<ResponseBody> downloadFile(@Url String url);



    /**
     * Each upload call sends one multipart file part and gets back a conversion status.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/converter/convert-to-pdf")
    Single<ConvertStatus> convert2PDF(@Header("AuthorizationApi") String authConvert, @Part MultipartBody.Part file);

    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/converter/convert-image-to-table")
    Single<ConvertStatus> convertImage2Xls(@Header("AuthorizationApi") String authConvert, @Part MultipartBody.Part file);

    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/converter/image-to-excel")
    Single<ConvertStatus> convertImage2Xls2(@Header("AuthorizationApi") String authConvert, @Part MultipartBody.Part file);


    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/converter/convert-image-to-docx")
    Single<ConvertStatus> convertImage2Docx(@Header("AuthorizationApi") String authConvert, @Part MultipartBody.Part file);

    /**
     * Sends all the given parts in one request, one part per image.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/converter/convert-image-to-docx-multi-image")
    Single<ConvertStatus> convertMultiImage2Docx(@Header("AuthorizationApi") String authConvert, @Part List<MultipartBody.Part> file);


    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/converter/convert-pdf-to-docx")
    Single<ConvertStatus> convertPDF2Docx(@Header("AuthorizationApi") String authConvert, @Part MultipartBody.Part file);

}
