/*
 * Wraps login, logout and an authentication check as callbacks that report a Boolean. Login and
 * logout go through a Retrofit AdminApi built on the shared environment endpoint and the client's
 * HTTP client, and each turns the string reply into true only when it equals "true", ignoring
 * case. The authentication check makes no call of its own: it requests the channel list and
 * forwards that response's authenticated flag. Failures and completion are passed straight to the
 * caller's callback.
 */
package com.teltalia.whitelabel.api.services;

import com.teltalia.whitelabel.api.ApiException;
import com.teltalia.whitelabel.api.Callback;
import com.teltalia.whitelabel.api.Result;
import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.api.models.ChannelsResponse;
import com.teltalia.whitelabel.api.models.User;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Admin service, provides user access to admin/secure like functionality on the white label api.
 */
public final class AdminService extends BaseService {

    private final AdminApi api;

    public AdminService(final WhitelabelApiClient apiClient) {
        super(apiClient);
        this.api = new Retrofit.Builder()
            .baseUrl(Shared.getEnvironment().serviceEndpoint)
            .addConverterFactory(GsonConverterFactory.create())
            .client(apiClient.getClient())
            .build()
            .create(AdminApi.class);
    }

    /**
     * Answers from the isAuthenticated flag of a channels response, so it costs a full channel
     * request; the Result carries a null raw response.
     */
    public void isUserAuthenticated(final Callback<Boolean> callback) {

        final Callback<ChannelsResponse> inner = new Callback<ChannelsResponse>() {

            @Override
            public void success(final Result<ChannelsResponse> result) {
                callback.success(new Result<>(result.data.isAuthenticated(), null));
            }

            @Override
            public void failure(final ApiException exception) {
                callback.failure(exception);
            }

            @Override
            public void complete() {
                callback.complete();
            }
        };

        apiClient.getWhitelabelService().getChannels(inner);
    }

    /**
     * Handles the login call for the API.
     *
     * @param userName the users user name used for authentication
     * @param password the user users password
     * @param callback receives true if the login succeeded
     */
    public void login(final String userName, final String password, final Callback<Boolean> callback) {

        // Bundles the credentials into the request body, which the Gson converter serializes.
        final User user = new User(userName, password);

        final Callback<String> inner = new Callback<String>() {

            @Override
            public void success(final Result<String> result) {
                // A null body, or any text other than true in any case, still arrives as success
                // with false rather than as a failure; for example "TRUE" gives true but "1" gives
                // false.
                final Boolean success = (result.data != null && result.data.equalsIgnoreCase("true"));
                final Result<Boolean> innerResult = new Result<>(success, result.response);
                callback.success(innerResult);
            }

            @Override
            public void failure(final ApiException exception) {
                callback.failure(exception);
            }

            @Override
            public void complete() {
                callback.complete();
            }
        };

        // Enqueued, so the callback runs asynchronously once the request finishes.
        api.login(user).enqueue(inner);
    }

    public void logout(final Callback<Boolean> callback) {

        final Callback<String> inner = new Callback<String>() {

            @Override
            public void success(final Result<String> result) {
                final Boolean success = (result.data != null && result.data.equalsIgnoreCase("true"));
                final Result<Boolean> innerResult = new Result<>(success, result.response);
                callback.success(innerResult);
            }

            @Override
            public void failure(final ApiException exception) {
                callback.failure(exception);
            }

            @Override
            public void complete() {
                callback.complete();
            }
        };

        // Handles the reply the same way as login: the string body becomes the Boolean.
        api.logout().enqueue(inner);
    }

}
