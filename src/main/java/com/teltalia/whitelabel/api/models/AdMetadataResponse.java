package com.teltalia.whitelabel.api.models;

import java.util.List;

/**
 * This class represents the response to dynamic ad metadata queries
 */
public final class AdMetadataResponse {
    /**
     * flags is kept as the raw int; no bits are decoded here.
     */
    public final int flags;
    public final List<AdBreak> adBreaks;

    public AdMetadataResponse(int flags, List<AdBreak> adBreaks) {
        this.flags = flags;
        this.adBreaks = adBreaks;
    }
}
