/*
 * Signs every outgoing request before it is sent. It takes an expiry 60 seconds past the
 * drift-corrected clock, builds device data from the settings and the Android Build fields, and
 * passes the path to the RequestSigner. For POST requests the body is passed as well. The request
 * is then forwarded as a copy carrying the identity, device, signature and expiry headers. Any
 * failure while preparing the signature is rethrown as ApiException before the request goes out.
 */
package com.teltalia.whitelabel.api;

import android.os.Build;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Intercepts HTTP requests building a whitelabel signed request.
 */
final class SigningInterceptor implements Interceptor {

    private ApiSettings settings;
    private RequestSigner signer;

    /**
     * Create interceptor with supplied settings and signer.
     *
     * @param client A client to sign requests for.
     * @param signer An instance of {@linkplain RequestSigner} that will sign the request.
     */
    public SigningInterceptor(WhitelabelApiClient client, RequestSigner signer) {
        // The settings object is held by reference, so later location or drift changes made
        // through the client reach the next signed request.
        this.settings = client.getSettings();
        this.signer = signer;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        long expirationTimeInSeconds;
        ClientDeviceInfo deviceInfo;
        String signature;
        try {
            // For example, a system time of 1000 with a drift of 5 gives 1065. That same value is
            // signed and sent as req-expires, so the server can check the two against each other.
            expirationTimeInSeconds = settings.getOffsetTimeInSeconds() + 60;
            deviceInfo = buildDeviceData(settings);
            signature = buildSignature(request, expirationTimeInSeconds, deviceInfo, settings.getApiSecret());
        } catch (Exception signingException) {
            // ApiException is unchecked, which lets signing errors leave a method that may only
            // declare IOException.
            throw new ApiException(null, signingException);
        }

        // addHeader appends to the request's headers rather than replacing them.
        return chain.proceed(request.newBuilder()
                .addHeader("user-agent", settings.getApplicationName() +
                        "/" + settings.getApplicationVersionName() +
                        " (Android)")
                .addHeader("Accept", "application/json")
                .addHeader("device-data", deviceInfo.toBase64())
                .addHeader("api-key", settings.getApiKey())
                .addHeader("signature", signature)
                .addHeader("req-expires", "" + expirationTimeInSeconds)
                .build()
        );
    }

    private static ClientDeviceInfo buildDeviceData(ApiSettings settings) {
        return new ClientDeviceInfo(
                settings.getCurrentLocation(),
                settings.getDeviceId(),
                settings.getDeviceType(),
                settings.getPlatformType(),
                Build.MODEL,
                Build.VERSION.SDK_INT + ""
        );
    }

    private String buildSignature(Request request, long expires, ClientDeviceInfo deviceInfo, String apiSecret) throws NoSuchAlgorithmException, InvalidKeyException {
        // The method check ignores case. Only POST includes the body in the signature; every other
        // method signs just the path and query.
        if (request.method().equalsIgnoreCase("POST"))
            return signer.sign(buildPath(request), expires, apiSecret, deviceInfo, readRequestBody(request));
        else
            return signer.sign(buildPath(request), expires, apiSecret, deviceInfo);
    }

    private static String buildPath(Request request) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(request.url().encodedPath());
        // The signed string is encodedPath(), plus "?" and encodedQuery() only when it is non-null.
        if (request.url().encodedQuery() != null) {
            // For example, the URL /v3/items?id=5 is signed as "/v3/items?id=5".
            pathBuilder.append("?");
            pathBuilder.append(request.url().encodedQuery());
        }
        return pathBuilder.toString();
    }

    private static String readRequestBody(Request request) {
        Buffer buffer = new Buffer();
        try {
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            // If the body cannot be written, an empty string is signed in its place.
            return "";
        } finally {
            buffer.close();
        }
    }

}
