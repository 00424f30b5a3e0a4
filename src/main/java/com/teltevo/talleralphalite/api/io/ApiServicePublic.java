/*
 * Declares two calls: a dashboard status lookup by company_id, and a GET whose @Url argument
 * replaces the base URL, so any file address can be fetched as a raw ResponseBody.
 */
package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.DashStatus;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiServicePublic {
    @POST("help/getDashStatus")
    Call<DashStatus> getDashStatus(@retrofit2.http.Query("company_id") int company_id);

    /**
     * Using Dynamic URL to download File
     * */
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
