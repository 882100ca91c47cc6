package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;
import com.teltalia.whitelabel.api.models.internal.ImageDimension;
import com.teltalia.whitelabel.api.services.Shared;

/**
 * Meta data constructs that represent the available site images and how to construct the image url.
 */
public class SiteImage {

    /**
     * The possible image types with a reference to the types image dimensions
     */
    public enum Type {

        /**
         * Gson maps the numeric typeId text to a constant through these names. An id not listed
         * here leaves the type field null.
         */
        @SerializedName("1")
        Channel(1, new ImageDimension[] { ImageDimension.CHANNEL, ImageDimension.CHANNEL_LARGE }),
        @SerializedName("11")
        Carousel(11, new ImageDimension[] { ImageDimension.CAROUSEL, ImageDimension.CAROUSEL_LARGE }),
        @SerializedName("12")
        Sponser(12, new ImageDimension[] { ImageDimension.SPONSER, ImageDimension.SPONSER_LARGE }),
        @SerializedName("13")
        Side(13, new ImageDimension[] { ImageDimension.SIDE, ImageDimension.SIDE_LARGE }),
        @SerializedName("14")
        Station(14, new ImageDimension[] { ImageDimension.STATION, ImageDimension.STATION_LARGE });

        private final int value;
        /**
         * Index 0 holds the regular size and index 1 the large size. getImageUrl and
         * getLargeImageUrl rely on this order and on every array holding two entries.
         */
        public final ImageDimension[] supportedDimensions;

        Type(final int value, final ImageDimension[] supportedDimensions) {
            this.value = value;
            this.supportedDimensions = supportedDimensions;
        }
    }

    /**
     * Database identifier for the image.
     */
    public final int imageId;

    /**
     * The type ID associated with the site image.
     * @see {@link SiteImage.Type}
     */
    @SerializedName("typeId")
    public final SiteImage.Type type;

    /**
     * Possible resource URL to be used when the image is clicked.
     */
    public final String linkUrl;

    /**
     * Resolves a full url for the image location, this url will resolve to the correct image.
     *
     * @return image url string
     */
    public String getImageUrl() {
        final String format = Shared.getEnvironment().siteImageUrlFormat;
        final ImageDimension dimension = type.supportedDimensions[0];

        // The format receives the image id, width, height and extension in that order. For Channel
        // the values are 64, 64 and png.
        return String.format(format, imageId, dimension.width, dimension.height, dimension.ext);
    }

    /**
     * Resolves a full url for a larger variation of the image location,
     * this url will resolve to the correct image.
     *
     * @return image url string for a larger variation
     */
    public String getLargeImageUrl() {
        final String format = Shared.getEnvironment().siteImageUrlFormat;
        // Index 1 selects the large variant, for example 128 by 128 for Channel.
        final ImageDimension dimension = type.supportedDimensions[1];

        return String.format(format, imageId, dimension.width, dimension.height, dimension.ext);
    }

    /**
     * Constructor
     */
    public SiteImage(final int imageId, final Type type, final String linkUrl) {
        this.imageId = imageId;
        this.type = type;
        this.linkUrl = linkUrl;
    }

}
