/*
 * Immutable record of a channel that is not active, tied to a DMA id and a parent station and
 * carrying its network affiliation as both id and name.
 */
package com.teltalia.whitelabel.api.models;

public class InactiveChannel {
    public final int dmaId;
    public final int parentStationId;
    /**
     * Used by InactiveChannelsResponse.find to locate a channel by id.
     */
    public final int channelId;
    public final String name;
    public final int networkAffiliateId;
    public final String networkAffiliation;

    public InactiveChannel(int dmaId, int parentStationId, int channelId, String name, int networkAffiliateId,
                           String networkAffiliation) {
        this.dmaId = dmaId;
        this.parentStationId = parentStationId;
        this.channelId = channelId;
        this.name = name;
        this.networkAffiliateId = networkAffiliateId;
        this.networkAffiliation = networkAffiliation;
    }

}
