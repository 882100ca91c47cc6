/*
 * App configuration from the API: a nested Settings block read from "config", plus RSS feeds,
 * provider entries, social networks and site images. Every field is final and filled by the
 * constructor or by Gson, and getSiteImageByType is the only lookup. Settings keeps every value as
 * a string, so flags and colors must be parsed by callers.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;
import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

public class Configuration extends ApiResponse {

    /**
     * Gson fills this from the JSON "config" object, whose capitalized keys map onto Settings.
     */
    @SerializedName("config")
    public final Settings settings;
    public final List<RssFeed> rssFeeds;
    public final List<Mvpd> mvpdInfo;
    public final List<SocialNetwork> socialNetworks;
    public final List<SiteImage> images;

    /**
     * Linear scan that returns the first image of the given type, or null; images must not be
     * null, and duplicates of a type after the first are ignored.
     */
    public SiteImage getSiteImageByType(SiteImage.Type type) {
        for (SiteImage image : images) {
            if (image.type == type) {
                return image;
            }
        }

        return null;
    }



    public Configuration(Settings settings, List<RssFeed> rssFeeds, List<Mvpd> mvpdInfo, List<SocialNetwork> socialNetworks,
                               List<SiteImage> images) {
        this.settings = settings;
        this.rssFeeds = rssFeeds;
        this.mvpdInfo = mvpdInfo;
        this.socialNetworks = socialNetworks;
        this.images = images;
    }

    /**
     * Key-value settings whose JSON keys are capitalized, each mapped by SerializedName to a
     * camel-case field.
     */
    public static class Settings {
        @SerializedName("MarketSetID")
        public final String marketSetId;
        @SerializedName("SBTVEServiceProviderBaseUrl")
        public final String sbTveServiceProviderBaseUrl;
        @SerializedName("Name")
        public final String name;
        @SerializedName("NielsenSFCode")
        public final String nielsenSFCode;
        @SerializedName("RequesterID")
        public final String requesterId;
        @SerializedName("NielsenAppID")
        public final String nielsenAppId;
        @SerializedName("NielsenStatus")
        public final String nielsenStatus;
        @SerializedName("Description")
        public final String description;
        @SerializedName("LegalUrl")
        public final String legalUrl;
        @SerializedName("PrimaryColor")
        public final String primaryColor;
        @SerializedName("TwitterName")
        public final String twitterName;
        @SerializedName("SignedRequesterID")
        public final String signedRequesterId;
        @SerializedName("FacebookName")
        public final String facebookName;

        /**
         * Kept as text like every setting here, so callers must parse its value themselves.
         */
        @SerializedName("EnableBannerAds")
        public final String enableBannerAds;
        @SerializedName("DeveloperAccountEmail")
        public final String developerAccountEmail;
        @SerializedName("ContactEmail")
        public final String contactEmail;
        @SerializedName("FacebookId")
        public final String facebookId;

        @SerializedName("AndroidAdUnitId")
        public final String adUnitId;

        @SerializedName("HelpUrl")
        public final String helpUrl;
        @SerializedName("FeedbackUrl")
        public final String feedbackUrl;
        @SerializedName("AboutUrl")
        public final String aboutUrl;
        /**
         * Also text rather than a boolean, so the caller decides how to read it.
         */
        @SerializedName("IsActive")
        public final String isActive;


        /**
         * The parameters come in a different order from the fields, so a caller must pass each
         * value by its parameter position, not by field order.
         */
        public Settings(String sbTveServiceProviderBaseUrl, String facebookId, String nielsenAppId,
                        String isActive, String contactEmail, String adUnitId, String feedbackUrl, String primaryColor,
                        String signedRequesterId, String facebookName, String nielsenSFCode, String helpUrl,
                        String twitterName, String enableBannerAds, String developerAccountEmail, String legalUrl,
                        String nielsenStatus, String marketSetId, String description, String requesterId, String name, String aboutUrl) {
            this.sbTveServiceProviderBaseUrl = sbTveServiceProviderBaseUrl;
            this.facebookId = facebookId;
            this.nielsenAppId = nielsenAppId;
            this.isActive = isActive;
            this.contactEmail = contactEmail;
            this.adUnitId = adUnitId;
            this.feedbackUrl = feedbackUrl;
            this.primaryColor = primaryColor;
            this.signedRequesterId = signedRequesterId;
            this.facebookName = facebookName;
            this.nielsenSFCode = nielsenSFCode;
            this.helpUrl = helpUrl;
            this.twitterName = twitterName;
            this.enableBannerAds = enableBannerAds;
            this.developerAccountEmail = developerAccountEmail;
            this.legalUrl = legalUrl;
            this.nielsenStatus = nielsenStatus;
            this.marketSetId = marketSetId;
            this.description = description;
            this.requesterId = requesterId;
            this.name = name;
            this.aboutUrl = aboutUrl;
        }
    }
}
