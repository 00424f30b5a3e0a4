package com.teltevo.talleralphalite.api.api;

import com.teltevo.talleralphalite.api.io.ApiServiceClient;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.serializer.DateSerializer;
import com.google.gson.GsonBuilder;

import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the workshop API client once, on the URL that GlobalContext chooses. setApiService(null)
 * drops it, so the next call builds it again on the current URL.
 */
public class ApiAdapter {

    private static ApiServiceClient API_SERVICE;

    public static ApiServiceClient getApi() {
        if (API_SERVICE == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(GlobalContext.getInstance().getLoginUrlV1())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateSerializer()).create()))
                    // Answers are handled on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .build();
            API_SERVICE = retrofit.create(ApiServiceClient.class);
        }
        return API_SERVICE;
    }

    public static void setApiService(ApiServiceClient apiService) {
        API_SERVICE = apiService;
    }
}
