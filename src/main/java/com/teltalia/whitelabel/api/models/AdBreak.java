/*
 * Immutable ad break position, kept both as the offset text and as a number of seconds.
 */
package com.teltalia.whitelabel.api.models;

public final class AdBreak {

    public final String offset;

    public final double offsetSeconds;

    public AdBreak(String offset, double offsetSeconds) {
        this.offset = offset;
        this.offsetSeconds = offsetSeconds;
    }
}
