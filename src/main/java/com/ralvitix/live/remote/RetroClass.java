/*
 * Builds a new Retrofit client and ApiService on every call; nothing is cached between hosts or
 * calls.
 */
package com.ralvitix.live.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClass {

    /**
     * The portal API at host, a URL without a trailing slash. Callbacks run on the main thread,
     * since they update the screens.
     */
    public static ApiService getAPIService(String host) {
        return new Retrofit.Builder()
                .baseUrl(host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);
    }
}
