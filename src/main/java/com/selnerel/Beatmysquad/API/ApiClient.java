package com.selnerel.Beatmysquad.API;

import android.os.Handler;
import android.os.Looper;

import com.selnerel.Beatmysquad.Utils.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the Retrofit instance for Constant.base_url, rebuilt whenever base_url has changed
 * since the last call. Replies are handed to the main thread, where the callers touch views.
 */
public class ApiClient {
    static Retrofit retrofit;
    static String builtFor;

    public static synchronized Retrofit getClient() {
        if (retrofit == null || !Constant.base_url.equals(builtFor)) {
            builtFor = Constant.base_url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(builtFor)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
