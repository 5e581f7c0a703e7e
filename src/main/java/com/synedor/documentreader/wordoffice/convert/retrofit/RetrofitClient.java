/*
 * Holds one shared Retrofit client for the converter server and obtains the access token that the
 * API calls send. The client is rebuilt whenever the address returned by baseUrl differs from the
 * one it was built for, so a changed preference takes effect on the next call. authorizeDevice
 * asks the server for a token, and if that request fails, authorizeDeviceClient builds and signs
 * one locally. Both store the result through SecurityHelper.
 */
package com.synedor.documentreader.wordoffice.convert.retrofit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.synedor.documentreader.wordoffice.convert.model.device.DeviceModel;
import com.synedor.documentreader.wordoffice.convert.model.device.DeviceRoot;
import com.synedor.documentreader.wordoffice.convert.task.utils.SecurityHelper;
import com.synedor.documentreader.wordoffice.convert.token.Data;
import com.synedor.documentreader.wordoffice.convert.token.JwtUtils;
import com.synedor.documentreader.wordoffice.convert.token.Token;
import com.google.gson.Gson;
import com.synedor.documentreader.wordoffice.common.App;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit = null;
    private static final String BASE_URL = "https://converter.example/";
    /** The address the client was built for, so a changed setting builds a new client. */
    private static String builtFor = null;

    /**
     * The converter server's address: the setting {@code base_url} of the {@code converter}
     * preferences where one is stored (tests point it at this machine), else {@link #BASE_URL}.
     */
    @NonNull
    public static String baseUrl() {
        // With no application instance yet, or an empty setting, the built-in address is used.
        App app = App.instance;
        String url = app == null ? null : app.getSharedPreferences("converter", Context.MODE_PRIVATE)
                .getString("base_url", null);
        return url == null || url.isEmpty() ? BASE_URL : url;
    }

    @NonNull
    public static APIService apiService() {
        // Each call makes a new service proxy over the cached client, which getRetrofit may
        // rebuild first.
        return getRetrofit().create(APIService.class);
    }

    public static void authorizeDevice(Context context) {
        // The request runs on the IO scheduler and its result is delivered on the main thread.
        apiService()
                .getAccessToken(SecurityHelper.getEncodedDevice(DeviceModel.myDevice(context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<DeviceRoot>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NonNull DeviceRoot deviceRoot) {
                        // Stores only the token; the device record in the reply is not kept.
                        SecurityHelper.setAccessToken(context, deviceRoot.data.access_token);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("RetrofitClient", "authorizeDevice failed", e);
                        // Any failure, from the network or from the server, falls back to a
                        // locally signed token.
                        authorizeDeviceClient(context);
                    }
                });
    }

    public static void authorizeDeviceClient(Context context) {
        try {
            Token token = new Token();


            Data data = new Data();
            DeviceModel deviceModel = DeviceModel.myDevice(context);
            // 86,400,000 ms is 24 × 60 × 60 × 1000, so the expiry is one day after now, in
            // milliseconds.
            long expiration = System.currentTimeMillis() + 86400000; // token 1day

            // User and device ids are 0; the client id carries the Android ID and the name carries
            // the device model.
            data.setUserId(0);
            data.setDeviceId(0);
            data.setClientId(deviceModel.deviceId);
            data.setType(1);
            data.setName(deviceModel.name);


            token.setData(data);
            token.setExp(expiration);

            String out = new Gson().toJson(token);
            // The token object is turned into JSON with Gson and passed to JwtUtils.generateJWT,
            // whose result is stored as the access token.
            String token_encoder = JwtUtils.generateJWT(out);
            Log.e("xxx", "authorizeDeviceClient: "+ out);
            SecurityHelper.setAccessToken(context, token_encoder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Retrofit getRetrofit() {
        String url = baseUrl();
        // Rebuilds when no client exists yet or the address has changed; an address Retrofit
        // cannot parse makes baseUrl throw IllegalArgumentException.
        if (retrofit == null || !url.equals(builtFor)) {
            builtFor = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(600, TimeUnit.SECONDS)
                            .readTimeout(600, TimeUnit.SECONDS)
                            .writeTimeout(600, TimeUnit.SECONDS)
                            .build())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
