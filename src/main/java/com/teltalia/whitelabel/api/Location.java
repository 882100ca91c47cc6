package com.teltalia.whitelabel.api;

/**
 * Latitude, longitude, and accuracy supported by API endpoints.
 */
@SuppressWarnings("WeakerAccess")
public final class Location {

    public static final String PROVIDER_GPS = "p:gps";
    public static final String PROVIDER_PASSIVE = "p:passive";
    public static final String PROVIDER_WIFI = "p:wifi";

    /**
     * -91 and -181 fall outside the ±90 and ±180 ranges, so they can't match a real fix. Age -1
     * means unknown.
     */
    public static final Location UNKNOWN_LOCATION = new Location("UNKNOWN", -91d, -181d, 0, -1);

    /**
     * Information about the source of the coordinates.
     */
    public final String provider;

    /**
     * Degrees of latitude.
     */
    public final double latitude;

    /**
     * Degrees of longitude.
     */
    public final double longitude;

    /**
     * Estimated accuracy of the latitude and longitude.
     */
    public final float accuracy;

    /**
     * The age of this entry.
     * -1 will be reported if age is unknown.
     */
    public final long age;

    public Location(String provider, double latitude, double longitude, float accuracy, long age) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.age = age;
    }

    @Override
    public String toString() {
        return "Location{" +
                "provider='" + provider + '\'' +
                "latitude=" + latitude +
                "longitude=" + longitude +
                "accuracy=" + accuracy +
                "age=" + age +
                '}';
    }
}
