package com.teltalia.whitelabel.xml;

import java.util.Locale;

/**
 * Builds the VMAP ads response handed to IMA: one ad break per ad, at its time offset, whose ad
 * source is the ad's tag url.
 */
public final class AdMetadataBuilder {

    private AdMetadataBuilder() {
    }

    public static final class Builder {

        private final StringBuilder breaks = new StringBuilder();

        /**
         * @param timeOffset Seconds from the start of the content; 0 is a pre-roll.
         */
        public Builder add(int timeOffset, String adSlot, String adId, String id3Url) {
            breaks.append("<vmap:AdBreak timeOffset=\"").append(formatOffset(timeOffset))
                    .append("\" breakType=\"linear\" breakId=\"").append(escape(adSlot)).append("\">")
                    .append("<vmap:AdSource id=\"").append(escape(adId)).append("\" allowMultipleAds=\"false\" followRedirects=\"true\">")
                    .append("<vmap:AdTagURI templateType=\"vast3\"><![CDATA[").append(id3Url).append("]]></vmap:AdTagURI>")
                    .append("</vmap:AdSource></vmap:AdBreak>");
            return this;
        }

        public String build() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                    + breaks + "</vmap:VMAP>";
        }

        private static String formatOffset(int seconds) {
            if (seconds <= 0) return "start";
            return String.format(Locale.US, "%02d:%02d:%02d.000", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }

        private static String escape(String value) {
            return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        }
    }
}
