package com.teltalia.whitelabel.api;

/**
 * API Settings used to build signed API requests.
 */
@SuppressWarnings("WeakerAccess")
public final class ApiSettings {

    private String apiKey;
    private String apiSecret;
    private String deviceId;
    private int deviceType;
    private int platformType;
    private String packageName;
    private String applicationName;
    private String applicationVersionName;

    /**
     * Seconds added to local time. It stays 0 until setDrift is called.
     */
    private long drift;
    /**
     * Starts as UNKNOWN_LOCATION rather than null.
     */
    private Location currentLocation = Location.UNKNOWN_LOCATION;

    /**
     * @param apiKey                 Api Key.
     * @param apiSecret              Api Secret.
     * @param deviceId               Client device id.
     * @param deviceType             Type of device, see constants in {@link C}
     * @param packageName            Package name for application.
     * @param applicationName        Application display name for use in user agent header.
     * @param applicationVersionName Application version name for use in user agent header.
     */
    public ApiSettings(String apiKey, String apiSecret, String deviceId, int deviceType,
                       String packageName, String applicationName, String applicationVersionName) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.applicationVersionName = applicationVersionName;
        // Any deviceType other than DEVICE_PHONE, including unknown values, maps to the tablet
        // platform. So 2 gives 2 and 4 gives 3.
        this.platformType = (deviceType == C.DEVICE_PHONE) ? C.PLATFORM_ANDROID_PHONE : C.PLATFORM_ANDROID_TABLET;
    }

    /**
     * @return System time adjusted by known drift
     */
    public long getOffsetTimeInSeconds() {
        // With local time 1000 and drift 30, this returns 1030.
        return util.getSystemTimeInSeconds() + drift;
    }

    /**
     * Use to sync {@link com.teltalia.whitelabel.api.services.WhitelabelService#syncServerTime(Callback)}
     *
     * @param serverTimeInSeconds Server time
     */
    public void setDrift(long serverTimeInSeconds) {
        // Positive when the server is ahead. Server 1030 and local 1000 give a drift of 30.
        this.drift = serverTimeInSeconds - util.getSystemTimeInSeconds();
    }

    /**
     * @return apiKey parameter passed in constructor
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * @return apiSecret parameter passed in constructor
     */
    public String getApiSecret() {
        return apiSecret;
    }

    /**
     * @return deviceId parameter passed in constructor
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return deviceType parameter passed in constructor
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * @return platform type will be {@link C#PLATFORM_ANDROID_PHONE} or {@link C#PLATFORM_ANDROID_TABLET}
     */
    public int getPlatformType() {
        return platformType;
    }

    /**
     * @return package name parameter passed in constructor
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return application name parameter passed in constructor
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * @return application version name parameter passed in constructor
     */
    public String getApplicationVersionName() {
        return applicationVersionName;
    }

    /**
     * @return Current location
     */
    public Location getCurrentLocation() {
        return this.currentLocation;
    }

    /**
     * @param currentLocation New location
     */
    protected void setCurrentLocation(Location currentLocation) {
        // Changed through WhitelabelApiClient.setLocation. The interceptor reads this same object
        // on every request.
        this.currentLocation = currentLocation;
    }
}
