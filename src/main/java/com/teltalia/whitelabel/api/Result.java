package com.teltalia.whitelabel.api;

import okhttp3.Response;

/**
 * Represents the result of a successful API call.
 *
 * @param <T> The type of the return value.
 */
public final class Result<T> {

    /**
     * The de-serialized body of the response.
     */
    public final T data;

    /**
     * The raw response.
     */
    public final Response response;

    /**
     * Created by Callback only for successful responses. The raw response is kept alongside the
     * body.
     */
    public Result(T body, Response raw) {
        this.data = body;
        this.response = raw;
    }
}
