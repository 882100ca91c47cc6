/*
 * Immutable ad entry inside an AdSlot, holding its position index, a platform id and a platform
 * key.
 */
package com.teltalia.whitelabel.api.models;

public class Ad {
    public final int index;
    public final int platformId;
    public final String platformKey;
    
    public Ad(int index, int platformId, String platformKey) {
        this.index = index;
        this.platformId = platformId;
        this.platformKey = platformKey;
    }
}
