/*
 * Holds one analytics event: a random ID made at construction, a type number, and a timestamp and
 * payload set afterwards. LoggingService fills both before sending, with times in seconds.
 */
package com.teltalia.whitelabel.api.models.internal;

import java.util.UUID;

public class AnalyticsEvent {

    public AnalyticsEvent(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public final UUID eventId = UUID.randomUUID();

    public final int eventTypeId;

    public long eventTimestamp;

    public EventPayload payload;

    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public void setPayload(EventPayload payload) {
        this.payload = payload;
    }

    public static class EventPayload {

        public EventPayload(int mediaId, long programId, long playbackStart, long playbackEnd) {
            this.mediaId = mediaId;
            this.programId = programId;
            this.playbackStart = playbackStart;
            this.playbackEnd = playbackEnd;
        }

        /**
         * Generated separately from the event's own ID, so each payload carries a second, distinct
         * random UUID.
         */
        public final UUID eventId = UUID.randomUUID();

        public final int mediaId;
        public final long programId;
        public final long playbackStart;
        public final long playbackEnd;
    }
}
