/*
 * Ordered, growable list of analytics events, sent together as one log request body.
 */
package com.teltalia.whitelabel.api.models.internal;

import java.util.ArrayList;
import java.util.List;

public class EventQueue {
    public List<AnalyticsEvent> events = new ArrayList<>(5);

    public void enqueue(AnalyticsEvent event) {
        events.add(event);
    }

    public void clear() {
        events.clear();
    }
}
