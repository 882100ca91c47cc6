package com.teltalia.whitelabel.api.models;

/**
 * Social Network account meta data and options.
 */
public class SocialNetwork {

    /**
     * This is the ID used for each social network link.
     */
    public final String id;

    /**
     * The ID of the specific social network.
     */
    public final int socialNetworkId;

    /**
     * The ID of how the social link is to be used.
     */
    public final int socialNetworkUsageId;

    /**
     * This should be the user name of the specific social network account.
     */
    public final String userName;

    /**
     * Hash Tags.
     */
    public final String[] hashTags;

    /**
     * Ctor
     */
    public SocialNetwork(final String id, final int socialNetworkId, final int socialNetworkUsageId,
                         final String userName, final String[] hashTags) {
        this.id = id;
        this.socialNetworkId = socialNetworkId;
        this.socialNetworkUsageId = socialNetworkUsageId;
        this.userName = userName;
        // The array is kept as the same reference, not copied, so later changes by the caller show
        // through this final field.
        this.hashTags = hashTags;
    }
}
