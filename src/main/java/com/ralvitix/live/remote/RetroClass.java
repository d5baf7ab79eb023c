package com.ralvitix.live.remote;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClass {

    /**
     * The portal API at host, a URL without a trailing slash.
     */
    public static ApiService getAPIService(String host) {
        return new Retrofit.Builder()
                .baseUrl(host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
