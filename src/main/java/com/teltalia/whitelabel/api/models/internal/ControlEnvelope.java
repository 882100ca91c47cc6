package com.teltalia.whitelabel.api.models.internal;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Entity used to support the EPG response call which returns across all calls to the epg service.
 * This provides the service date/time (service time) relative to when the request was process.
 * <p>
 * <pre>
 *     <code>
 *
 *     "control": {
 *         "timestamps": {
 *         "now": "2016-07-08T15:30:28.623Z",
 *         "lastUpdated": "2016-07-08T10:46:34.510Z"
 *         }
 *       }
 *     </code>
 * </pre>
 */
public class ControlEnvelope {

    /**
     * Gson fills this chain from the control, timestamps and now keys shown above. Any level
     * missing from the response stays null.
     */
    @SerializedName("control")
    public ControlInfo supportServiceInfo;

    /**
     * The nested classes mirror the JSON nesting one level each.
     */
    public class ControlInfo {

        @SerializedName("timestamps")
        public Timestamps timestamps;
    }

    public class Timestamps {
        @SerializedName("now")
        public Date currentServerTime;
    }

}
