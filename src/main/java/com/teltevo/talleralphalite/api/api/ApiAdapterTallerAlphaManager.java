package com.teltevo.talleralphalite.api.api;

import com.teltevo.talleralphalite.api.io.ApiTallerAlphaManager;
import com.teltevo.talleralphalite.config.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the manager API client once, on Config.getApiManagerUrl().
 */
public class ApiAdapterTallerAlphaManager {

    private static ApiTallerAlphaManager API_SERVICE;

    public static ApiTallerAlphaManager getApi() {
        if (API_SERVICE == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Config.getApiManagerUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers are handled on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .build();
            API_SERVICE = retrofit.create(ApiTallerAlphaManager.class);
        }
        return API_SERVICE;
    }

    public static void setApiService(ApiTallerAlphaManager apiService) {
        API_SERVICE = apiService;
    }
}
