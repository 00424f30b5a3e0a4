/*
 * Declares a single parameterless POST whose reply is parsed as a CompanyResult.
 */
package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.company.CompanyResult;

import retrofit2.Call;

public interface ApiRes {


    @retrofit2.http.POST("company/all")
    Call<CompanyResult> getCompany();

}
