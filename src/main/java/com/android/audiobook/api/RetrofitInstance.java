package com.android.audiobook.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client over RetrofitAPI. The server's address is the system property
 * "audiobook.api" (default: the stand-in server on this machine), read at each construction.
 */
public class RetrofitInstance {

    public static final String DEFAULT_BASE_URL = "http://localhost:8089/";

    /**
     * Covers and other media: the system property "audiobook.media".
     */
    public static final String IMAGE_URL = System.getProperty("audiobook.media", "https://media-host.example/booksimages/");

    private final RetrofitAPI retrofitAPI;

    public RetrofitInstance(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofitAPI = new Retrofit.Builder()
                .baseUrl(System.getProperty("audiobook.api", DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they always run on the main thread.
                .callbackExecutor(mainHandler::post)
                .build()
                .create(RetrofitAPI.class);
    }

    public RetrofitAPI getRetrofitAPI() {
        return retrofitAPI;
    }
}
