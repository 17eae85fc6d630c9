package com.draralio.sdk.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Net {

    private static volatile Net instance;

    private final OkHttpClient client;

    public static Net getInstance() {
        if (instance == null) {
            synchronized (Net.class) {
                if (instance == null) {
                    instance = new Net();
                }
            }
        }
        return instance;
    }

    private Net() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
