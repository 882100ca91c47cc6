/*
 * Geographic point with id and name, read by Gson from the capitalized keys ID, Name, Latitude and
 * Longitude, with a static great-circle distance between two points.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

public final class DMA {
    @SerializedName("ID")
    public final int id;
    @SerializedName("Name")
    public final String name;
    @SerializedName("Latitude")
    public final double latitude;
    @SerializedName("Longitude")
    public final double longitude;

    public DMA(int id, String name, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Haversine distance in kilometres on a sphere of radius 6371; two identical points give n =
     * 0, atan2(0, 1) = 0 and a distance of 0.
     */
    public static double distanceTo(DMA a, DMA b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);

        double aLat = Math.toRadians(a.latitude);
        double bLat = Math.toRadians(b.latitude);

        double n = Math.sin(dLat / 2.) * Math.sin(dLat / 2.) + Math.cos(aLat) * Math.cos(bLat) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371. * 2 * Math.atan2(Math.sqrt(n), Math.sqrt(1 - n));
    }
}
