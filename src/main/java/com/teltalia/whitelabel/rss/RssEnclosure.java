/*
 * Enclosure attributes; type starts as UNKNOWN and length as zero.
 */
package com.teltalia.whitelabel.rss;

public final class RssEnclosure {
	public int length;
	public String type;
	public String url;

	public RssEnclosure() {
		type = "UNKNOWN";
		length = 0;
	}
}
