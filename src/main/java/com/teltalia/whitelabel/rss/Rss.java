/*
 * Root of a parsed feed; the constructor creates an empty channel.
 */
package com.teltalia.whitelabel.rss;

public final class Rss {
	public String version;
	public RssChannel channel;

	public Rss() {
		channel = new RssChannel();
	}
}
