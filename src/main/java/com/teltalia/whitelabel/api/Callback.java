package com.teltalia.whitelabel.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Extension of retrofit2 callback translating failure and errors in {@link com.teltalia.whitelabel.api.ApiException}
 *
 * @param <T> The type of the return value.
 */
public abstract class Callback<T> implements retrofit2.Callback<T> {

    protected static final Gson gson = new Gson();

    /**
     * Called with the result of a successful call.
     */
    public abstract void success(Result<T> result);

    /**
     * Called after a call has finished, whether it succeeded or not.
     */
    public void complete() {
    }

    /**
     * Called when a call has failed.
     *
     * @param exception The ApiException describing the failure.
     */
    public void failure(ApiException exception) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // The body is passed on unchanged, so data may be null.
            success(new Result<>(response.body(), response.raw()));
        } else {
            // Try to extract a more useful error message from the API.
            String message = null;
            try {
                // This expects a JSON object with a string "error". A null error body, non-JSON
                // text or a missing key all fall through to the status code.
                message = gson.fromJson(response.errorBody().string(), JsonObject.class).get("error").getAsString();
            } catch (Exception ex) {
                // do nothing
            }

            // If the error message could not be obtained, use the raw response code and message.
            if (message == null || message.isEmpty()) {
                // Gives, for example, "404 - Not Found", or just "404" when the reason is empty.
                message = response.code() + "";
                if (response.message() != null && !response.message().isEmpty()) {
                    message += " - " + response.message();
                }
            }
            failure(new ApiException(message, null));
        }
        // Runs after success or failure on both paths.
        complete();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The message is null here. The cause holds the transport error.
        failure(new ApiException(null, t));
        complete();
    }
}
