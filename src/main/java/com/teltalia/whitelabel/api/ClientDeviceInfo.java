/*
 * Holds a snapshot of the device and its location and turns it into a JSON object and then into
 * single-line Base64 text. The signer appends that Base64 text to the string it signs, so any
 * change to the keys or values written here changes every request signature.
 */
package com.teltalia.whitelabel.api;

import android.util.Base64;

import org.json.JSONObject;

/**
 * Class used to populate the client device information. The client data is encoded in base64 and used for signing the access token.
 */
class ClientDeviceInfo {

    /**
     * Must not be null when toJson runs, since its latitude, longitude, accuracy and age are read
     * without a check.
     */
    public final Location location;
    public final String deviceId;
    public final int deviceType;
    public final int platformId;
    public final String deviceName;
    public final String osVersion;

    public ClientDeviceInfo(Location location, String deviceId, int deviceType, int platformId, String deviceName, String osVersion) {
        this.location = location;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.platformId = platformId;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
    }

    public JSONObject toJson() {
        JSONObject clientDeviceJson = new JSONObject();

        // An exception from any put, such as one for a non-finite double, is swallowed, and the
        // object is returned holding only the keys added before it.
        try {
            clientDeviceJson.put("deviceId", deviceId)
                    .put("latitude", location.latitude)
                    .put("longitude", location.longitude)
                    .put("locationAccuracy", location.accuracy)
                    .put("locationAge", location.age)
                    .put("deviceType", deviceType)
                    .put("platformId", platformId)
                    .put("deviceName", deviceName)
                    .put("osVersion", osVersion);
        } catch (Exception e) {
        }

        return clientDeviceJson;
    }

    public String toBase64() {
        // The JSON text is turned into bytes with the platform default charset, and NO_WRAP keeps
        // the Base64 output free of line breaks.
        return Base64.encodeToString(this.toJson().toString().getBytes(), Base64.NO_WRAP);
    }
}
