/*
 * Retrofit endpoint declarations for company search, purchase registration by device and version
 * checks. Each method returns an unexecuted Call, so the caller decides whether to execute or
 * enqueue it. All values travel as URL query parameters except the Purchase, which the converter
 * serializes as the request body.
 */
package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.Purchase;
import com.teltevo.talleralphalite.model.company.CompanyResult;
import com.teltevo.talleralphalite.model.notification.NotificationResult;
import com.teltevo.talleralphalite.model.setting.VersionControl;

import retrofit2.Call;
import retrofit2.http.Body;

public interface ApiDesignSoft {
    @retrofit2.http.POST("company/get_company")
    Call<CompanyResult> getCompany(
            @retrofit2.http.Query("keyword") String keyword,
            @retrofit2.http.Query("country_id") int country_id,
            @retrofit2.http.Query("page") int page, @retrofit2.http.Query("items_per_page") int items_per_page
    );

    /**
     * The Purchase is sent as the serialized request body, and the reply body is read as a single
     * Integer.
     */
    @retrofit2.http.POST("register/add_register")
    Call<Integer> addPurchaseRegistration(
            @Body Purchase purchase
    );

    /**
     * Looks up a purchase by the device identifier, which is sent as a query parameter.
     */
    @retrofit2.http.POST("register/get_register_by_android_id")
    Call<Purchase> getRegisterByAndroidId(
            @retrofit2.http.Query("android_id") String android_id);

    @retrofit2.http.POST("version/get_version")
    Call<VersionControl> getVersionControl(
            @retrofit2.http.Query("version_name") String version_name, @retrofit2.http.Query("slug") String slug, @retrofit2.http.Query("operative_system_id") int operative_system_id
    );

    @retrofit2.http.POST("version/search_control_version")
    Call<NotificationResult> getControlVersion(
            @retrofit2.http.Query("slug") String slug, @retrofit2.http.Query("os") int os
    );
}
