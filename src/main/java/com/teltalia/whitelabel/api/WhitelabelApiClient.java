package com.teltalia.whitelabel.api;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import com.teltalia.whitelabel.api.services.AdminService;
import com.teltalia.whitelabel.api.services.LoggingService;
import com.teltalia.whitelabel.api.services.Shared;
import com.teltalia.whitelabel.api.services.WhitelabelService;

import java.util.concurrent.TimeUnit;

/**
 * Java client for the Whitelabel REST API.
 */
@SuppressWarnings("WeakerAccess")
public class WhitelabelApiClient {

    private ApiSettings settings;
    private OkHttpClient client;
    private WhitelabelService whitelabelService;
    private LoggingService loggingService;
    private AdminService adminService;

    /**
     * @return The client instance used to build any HTTP request.
     */
    public OkHttpClient getClient() {
        return this.client;
    }

    /**
     * @return Settings used to build signed requests.
     */
    public ApiSettings getSettings() {
        return this.settings;
    }

    /**
     * @param location Location to provide api.
     */
    public void setLocation(Location location) {
        // The interceptor holds this same settings object, so later requests carry the new
        // location.
        this.settings.setCurrentLocation(location);
    }

    /**
     * Initialize service client and default configuration settings.
     *
     * @param apiKey     Client api key.
     * @param apiSecret  Secret corresponding to client key.
     * @param appContext Application context.
     */
    public WhitelabelApiClient(String apiKey, String apiSecret, Context appContext) {
        // Keys are checked before any setup. appContext is not checked.
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("Api Key required");
        if (apiSecret == null || apiSecret.isEmpty()) throw new IllegalArgumentException("Api Secret required");

        // This must come before the builder, because SigningInterceptor reads getSettings() in its
        // constructor and would otherwise keep null.
        this.settings = createSettings(apiKey, apiSecret, appContext);

        // 5 * 1024 * 1024 = 5,242,880 bytes.
        final int cacheSize = 5 * 1024 * 1024;  // 5 MiB
        this.client = new OkHttpClient.Builder()
                .cookieJar(Shared.getSharedCookieJar())
                .cache(new Cache(appContext.getCacheDir(), cacheSize))
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new CacheControlInterceptor())
                .addInterceptor(new SigningInterceptor(this, new HmacRequestSigner()))
                .build();
    }

    /**
     * @return An instance of the WhitelabelService for handling whitelabel api requests.
     */
    public synchronized WhitelabelService getWhitelabelService() {
        // Created lazily once per client. synchronized makes concurrent callers get the same
        // instance.
        if (whitelabelService == null) {
            whitelabelService = new WhitelabelService(this);
        }
        return whitelabelService;
    }

    /**
     * @return An instance of the LoggingService for handling logging api requests.
     */
    public synchronized LoggingService getLoggingService() {
        if (loggingService == null) {
            loggingService = new LoggingService(this);
        }
        return loggingService;
    }

    /**
     * @return An instance of the AdminService for handling admin api requests.
     */
    public synchronized AdminService getAdminService() {
        if (adminService == null) {
            adminService = new AdminService(this);
        }
        return adminService;
    }

    /**
     * @return True indicating successful flush.
     */
    public boolean clearCache() {
        try {
            // Any exception is turned into false.
            this.client.cache().evictAll();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Calls {@link WhitelabelService#syncServerTime(Callback)}
     */
    public void syncClientTime() {
        // The result is not used, and a failure goes to Callback's empty failure().
        this.getWhitelabelService().syncServerTime(new Callback<Boolean>() {
            @Override
            public void success(final Result<Boolean> result) {
            }
        });
    }

    private static ApiSettings createSettings(String apiKey, String apiSecret, Context appContext) {
        return new ApiSettings(apiKey, apiSecret,
                util.getClientId(appContext),
                util.getDeviceType(appContext),
                util.getPackageName(appContext),
                util.getApplicationName(appContext),
                util.getApplicationVersionName(appContext));
    }

    /**
     * @return Current sdk version.
     */
    public String getVersion() {
        // Reports the library's build version, not the app's.
        return BuildConfig.VERSION_NAME;
    }
}
