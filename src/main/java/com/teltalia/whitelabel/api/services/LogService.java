package com.teltalia.whitelabel.api.services;

import com.teltalia.whitelabel.api.models.internal.EventQueue;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Sends an event queue to the whitelabel api's log service
 */
interface LogService
{

    /**
     * Sends an event queue to the whitelabel api log service
     * @param eventQueue the event queue
     * @return Call&lt;Void&gt;.
     */
    @Headers("Cache-Control: no-cache, no-store")
    @POST("log")
    Call<Void> sendLog(@Body EventQueue eventQueue);

}
