package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.country.Countries;

import java.util.ArrayList;

import retrofit2.Call;

public interface ApiServiceClient {


    @retrofit2.http.POST("user/add_user")
    Call<Integer> addUser(
            @retrofit2.http.Query("country") int country,
            @retrofit2.http.Query("name") String name,
            @retrofit2.http.Query("email") String email,
            @retrofit2.http.Query("password") String password
    );


    @retrofit2.http.POST("country/get_country")
    Call<ArrayList<Countries>> getCountry();

    @retrofit2.http.POST("auth")
    Call<User> login(
            @retrofit2.http.Query("email") String email, @retrofit2.http.Query("password") String password
    );
}
