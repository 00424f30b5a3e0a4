/*
 * Declares management-service calls that resolve a company's API settings from a serial number,
 * register a subscription and report Android errors. Each call sends its values as query
 * parameters and is tagged with from_app_id or api_id.
 */
package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.company.CompanySetting;

import retrofit2.Call;

public interface ApiTallerAlphaManager {


    @retrofit2.http.POST("api_manager/get_api_path")
    Call<CompanySetting> getApi(
            @retrofit2.http.Query("serial") String serial,
            @retrofit2.http.Query("api") int api,
            @retrofit2.http.Query("from_app_id") int from_app_id
    );

    @retrofit2.http.POST("api_manager/add_subscribe")
    Call<Integer> addSubscribe(
            @retrofit2.http.Query("email") String email,
            @retrofit2.http.Query("code") String code,
            @retrofit2.http.Query("phone") String phone,
            @retrofit2.http.Query("name") String name,
            @retrofit2.http.Query("from_app_id") int from_app_id
    );

    /**
     * An error report carries the API id and URL, the request text, and the catch_name, error,
     * class and method strings. All of these travel in the query string, so long request or error
     * text lengthens the URL.
     */
    @retrofit2.http.POST("api_manager/add_android_error")
    Call<Integer> addAndroidError(@retrofit2.http.Query("api_id") int api_id,
                                  @retrofit2.http.Query("name") String name,
                                  @retrofit2.http.Query("api_url") String api_url,
                                  @retrofit2.http.Query("request") String request, @retrofit2.http.Query("catch_name") String catch_name, @retrofit2.http.Query("error") String error, @retrofit2.http.Query("class") String clase, @retrofit2.http.Query("method") String method
    );


}
