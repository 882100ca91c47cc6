/*
 * Retrofit interface for the login and logout POST endpoints, both sent with caching disabled;
 * each reply body is read as a string.
 */
package com.teltalia.whitelabel.api.services;

import com.teltalia.whitelabel.api.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface AdminApi {

    @Headers("Cache-Control: no-cache, no-store")
    @POST("logout")
    Call<String> logout();

    @Headers("Cache-Control: no-cache, no-store")
    @POST("login")
    Call<String> login(@Body final User user);

}
