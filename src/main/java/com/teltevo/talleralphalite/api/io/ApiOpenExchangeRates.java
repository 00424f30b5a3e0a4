/*
 * Declares one GET call for the latest exchange rates, sending the app key and the requested
 * symbols as query parameters.
 */
package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.currency.ExchangeRate;

import retrofit2.Call;

public interface ApiOpenExchangeRates {
    @retrofit2.http.GET("api/latest.json")
    Call<ExchangeRate> getExchangeRate(
            @retrofit2.http.Query("app_id") String app_id, @retrofit2.http.Query("symbols") String symbols
    );
}
