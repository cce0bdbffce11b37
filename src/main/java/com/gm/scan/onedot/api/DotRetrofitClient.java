/*
 * Builds one Retrofit service for each instance, on a base URL read from string resources and with
 * a 60-second read timeout.
 */
package com.gm.scan.onedot.api;

import com.gm.scan.onedot.MyApplication;
import com.gm.scan.onedot.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit for the app's servers: type 1 is the main API, type 2 the horoscope API. */
public class DotRetrofitClient {
    private final DotApiService service;

    public DotRetrofitClient(int type) {
        // Needs MyApplication.onCreate to have run, since instance is null before that.
        String baseUrl = MyApplication.instance.getString(R.string.base_url);
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
        // Type 2 adds an astro/ segment, so the relative path fortune resolves to base_url +
        // astro/fortune. Any other type uses base_url as it is.
        service = new Retrofit.Builder()
                .baseUrl(type == 2 ? baseUrl + "astro/" : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DotApiService.class);
    }

    public DotApiService getService() {
        return service;
    }
}
