/*
 * Lazily creates one shared Retrofit client whose ApiService calls return raw strings and deliver
 * callbacks through a main-looper Handler. One OkHttpClient lives as long as the object;
 * setBaseUrl rebuilds Retrofit and the service around it, so connection reuse survives a base URL
 * change. The interceptor checks connectivity only once init has supplied a context. It turns any
 * non-2xx response into an IOException, so the call's failure path handles it.
 */
package com.mh.library.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit over ApiService with string answers, called back on the main thread. The base URL is
 * the System property rendania.api.url; rendania.api.fallback is the one to switch to on 403.
 * No network and HTTP error statuses reach onFailure as IOExceptions ("network not connected",
 * "HTTP 401 ...").
 */
public class ApiClient {
    private static final String DEFAULT_URL = "http://127.0.0.1:8088/web/api/";
    private static ApiClient instance;

    private Context context;
    private ApiService service;
    private final OkHttpClient httpClient;
    /**
     * Posts each Retrofit callback onto the main looper, so callbacks may update views directly.
     */
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private ApiClient() {
        httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Skipped while context is null, so calls made before init go out without the
                // connectivity check.
                if (context != null && !NetworkUtil.isNetworkAvailable(context)) {
                    throw new IOException("network not connected");
                }
                Response response = chain.proceed(chain.request());
                if (!response.isSuccessful()) {
                    // Closes the unused response before throwing so its body and connection are
                    // released.
                    response.close();
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                return response;
            }
        }).build();
        // Retrofit rejects a base URL that does not end in '/', so a value set through the system
        // property must keep the trailing slash.
        setBaseUrl(getBaseUrlSetting());
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static String getBaseUrlSetting() {
        return System.getProperty("rendania.api.url", DEFAULT_URL);
    }

    public static String getFallbackUrl() {
        // Falls back to the configured base URL, so without this property both getters return the
        // same value.
        return System.getProperty("rendania.api.fallback", getBaseUrlSetting());
    }

    /** The context whose connectivity is checked before each call. */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Synchronized with getService, so a caller never sees a half-replaced service; calls already
     * created keep the base URL they were built with.
     */
    public synchronized void setBaseUrl(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public synchronized ApiService getService() {
        return service;
    }
}
