/*
 * Provider entry with ids, name, identifiers, an image file prefix and a map of channel mappings,
 * all set once in the constructor.
 */
package com.teltalia.whitelabel.api.models;

import java.util.Map;

public class Mvpd {
    public final int providerMvpdId;
    public final int providerTypeId;
    public final String name;
    public final String providerIdentifier;
    public final String operatorIdentifier;
    public final String imageFilePrefix;
    /**
     * Keyed by Integer; how each key pairs with a channel is fixed by the data source, not by this
     * class.
     */
    public final Map<Integer, String> channelMappings;

    public Mvpd(int providerMvpdId, int providerTypeId, String name, String providerIdentifier, String operatorIdentifier, String imageFilePrefix,
                Map<Integer, String> channelMappings) {
        this.providerMvpdId = providerMvpdId;
        this.providerTypeId = providerTypeId;
        this.name = name;
        this.providerIdentifier = providerIdentifier;
        this.operatorIdentifier = operatorIdentifier;
        this.imageFilePrefix = imageFilePrefix;
        this.channelMappings = channelMappings;
    }
}
