package com.mirevio.hayainotify.Utilities;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the process, so every call shares its connection pool.
 */
public class OkHttpClientSingleton {

    private static OkHttpClient sInstance;

    private OkHttpClientSingleton() {}

    public static synchronized OkHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpClient();
        }
        return sInstance;
    }
}
