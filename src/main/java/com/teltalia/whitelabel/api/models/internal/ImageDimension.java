/*
 * Fixed set of image sizes and file extensions, with one small and one large entry for each site
 * image type. SiteImage.Type lists them in that order and picks index 0 for the normal URL and
 * index 1 for the large one. The constructors are private, so these constants are the only
 * instances.
 */
package com.teltalia.whitelabel.api.models.internal;

/**
 * Describes the image dimensions available for each of the image types defined in
 * {@link com.teltalia.whitelabel.api.models.SiteImage.Type}
 */
public class ImageDimension {

    /**
     * Defaults the extension to png, which the sponsor, station and channel sizes use.
     */
    private ImageDimension(final int width, final int height) {
        this(width, height, "png");
    }

    private ImageDimension(final int width, final int height, final String ext) {
        this.width = width;
        this.height = height;
        this.ext = ext;
    }

    public final int width;
    public final int height;
    public final String ext;

    public static final ImageDimension CAROUSEL = new ImageDimension(320, 270, "jpg");
    public static final ImageDimension CAROUSEL_LARGE = new ImageDimension(640, 540, "jpg");

    public static final ImageDimension SPONSER = new ImageDimension(113, 40);
    public static final ImageDimension SPONSER_LARGE = new ImageDimension(226, 80);

    public static final ImageDimension SIDE = new ImageDimension(320, 58, "jpg");
    public static final ImageDimension SIDE_LARGE = new ImageDimension(640, 116, "jpg");

    public static final ImageDimension STATION = new ImageDimension(80, 40);
    public static final ImageDimension STATION_LARGE = new ImageDimension(160, 80);

    public static final ImageDimension CHANNEL = new ImageDimension(64, 64);
    public static final ImageDimension CHANNEL_LARGE = new ImageDimension(128, 128);
}
