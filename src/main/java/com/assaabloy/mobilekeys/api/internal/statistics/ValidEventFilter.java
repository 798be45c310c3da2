package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/** The names of the analytics events that may be sent, as the server gives them. */
public final class ValidEventFilter {

    private final Set<String> events;

    public ValidEventFilter(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
