package com.teltalia.whitelabel.api;

import android.os.Build;

import c.aa;
import c.ac;
import c.u;

import d.c_2;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Intercepts HTTP requests building a whitelabel signed request.
 */
final class SigningInterceptor implements u {

    private ApiSettings settings;
    private RequestSigner signer;

    /**
     * Create interceptor with supplied settings and signer.
     *
     * @param client A client to sign requests for.
     * @param signer An instance of {@linkplain RequestSigner} that will sign the request.
     */
    public SigningInterceptor(WhitelabelApiClient client, RequestSigner signer) {
        // Keeps the settings reference, so later location and drift changes apply to each request.
        this.settings = client.getSettings();
        this.signer = signer;
    }

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        final aa request = chain.a();
        ApiSettings settings;
        long expirationTimeInSeconds;
        ClientDeviceInfo deviceInfo;
        String signature;
        try {

            settings = this.settings;
            // Requests expire 60 seconds after server-adjusted time, e.g. 1000 gives 1060.
            expirationTimeInSeconds = settings.getOffsetTimeInSeconds() + 60;
            deviceInfo = buildDeviceData(settings);
            signature = buildSignature(request, expirationTimeInSeconds, deviceInfo, settings.getApiSecret());
        } catch (Exception signingException) {
            // Any signing error is rethrown unchecked, with a null message.
            throw new ApiException(null, signingException);
        }

        // Headers are added after signing. req-expires must carry the same value that was signed.
        return chain.a(request.e()
                .b("user-agent", settings.getApplicationName() +
                        "/" + settings.getApplicationVersionName() +
                        " (Android)")
                .b("Accept", "application/json")
                .b("device-data", deviceInfo.toBase64())
                .b("api-key", settings.getApiKey())
                .b("signature", signature)
                .b("req-expires", "" + expirationTimeInSeconds)
                .b()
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

    private String buildSignature(aa request, long expires, ClientDeviceInfo deviceInfo, String apiSecret) throws NoSuchAlgorithmException, InvalidKeyException {
        // Only POST bodies are signed, and the method name is compared ignoring case. Other
        // methods sign the path alone.
        if (request.b().equalsIgnoreCase("POST"))
            return signer.sign(buildPath(request), expires, apiSecret, deviceInfo, readRequestBody(request));
        else
            return signer.sign(buildPath(request), expires, apiSecret, deviceInfo);
    }

    private static String buildPath(aa request) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(request.a().h());
        // The signed string is h(), plus "?" and k() only when k() is non-null.
        if (request.a().k() != null) {
            pathBuilder.append("?");
            pathBuilder.append(request.a().k());
        }
        return pathBuilder.toString();
    }

    private static String readRequestBody(aa request) {
        c_2 buffer = new c_2();
        try {
            // A read failure signs an empty body ("").
            request.d().writeTo(buffer);
            return buffer.p();
        } catch (IOException e) {
            return "";
        } finally {
            buffer.close();
        }
    }

}
