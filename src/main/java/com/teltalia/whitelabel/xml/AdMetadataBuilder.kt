package com.teltalia.whitelabel.xml

import java.util.Locale

/**
 * Builds the VMAP ads response handed to IMA: one ad break per ad, at its time offset, whose ad
 * source is the ad's tag url.
 */
object AdMetadataBuilder {

    class Builder {

        private val breaks = StringBuilder()

        /**
         * @param timeOffset Seconds from the start of the content; 0 is a pre-roll.
         */
        fun add(timeOffset: Int, adSlot: String, adId: String, adTagUrl: String) {
            breaks.append("<vmap:AdBreak timeOffset=\"${formatOffset(timeOffset)}\" breakType=\"linear\" breakId=\"$adSlot\">")
                    .append("<vmap:AdSource id=\"$adId\" allowMultipleAds=\"false\" followRedirects=\"true\">")
                    .append("<vmap:AdTagURI templateType=\"vast3\"><![CDATA[$adTagUrl]]></vmap:AdTagURI>")
                    .append("</vmap:AdSource></vmap:AdBreak>")
        }

        fun build(): String {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">" +
                    breaks + "</vmap:VMAP>"
        }

        private fun formatOffset(seconds: Int): String {
            if (seconds <= 0) return "start"
            return String.format(Locale.US, "%02d:%02d:%02d.000", seconds / 3600, (seconds / 60) % 60, seconds % 60)
        }
    }
}
